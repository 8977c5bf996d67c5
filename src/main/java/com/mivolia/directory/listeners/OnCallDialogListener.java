/*
 * Callback for the two choices offered by a call dialog: accept or reject.
 */
package com.mivolia.directory.listeners;

public interface OnCallDialogListener {

	public void onAcceptCallClick();

	public void onRejectCallClick();
}
