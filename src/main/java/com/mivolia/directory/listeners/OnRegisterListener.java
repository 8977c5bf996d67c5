/*
 * Callback reporting that registration finished, or failed with a message.
 */
package com.mivolia.directory.listeners;

public interface OnRegisterListener {

	public void onRegistered();

	public void onFailure(String msg);
}
