/*
 * Callback reporting success, or failure with a message, after a Facebook login step.
 */
package com.mivolia.directory.listeners;

public interface OnFBPostLogin {

	public void onFBPostLoginSuccess();

	public void onFBPostLoginFailed(String msg);
}
