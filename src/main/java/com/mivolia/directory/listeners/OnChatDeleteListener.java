/*
 * Callback reporting a chat deletion result, passing a message only on failure.
 */
package com.mivolia.directory.listeners;

public interface OnChatDeleteListener {

	public void onChatDeleted();

	public void onChatDeleteFail(String msg);
}
