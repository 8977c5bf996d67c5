/*
 * Callback returning an id, storage available and used strings plus an extra object, or an error
 * message.
 */
package com.mivolia.directory.listeners;

public interface OnUpdateDownloadStatusListener {

	public void onUpdateStatusSuccess(String id, String storageAvail,
			String storageUsed, Object object);

	public void onUpdateStatusFail(String msg);
}
