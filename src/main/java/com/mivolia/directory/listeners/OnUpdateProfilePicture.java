/*
 * Callback returning the new profile picture value, or an error message on failure.
 */
package com.mivolia.directory.listeners;

public interface OnUpdateProfilePicture {

	public void onSuccess(String newPicture);

	public void onFailure(String msg);
}
