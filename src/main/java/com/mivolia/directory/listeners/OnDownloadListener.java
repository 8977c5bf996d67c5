/*
 * Callback for a download result, echoing the caller's tag with the file or an error.
 */
package com.mivolia.directory.listeners;

import java.io.File;

public interface OnDownloadListener {

	public void onDownloadCompleted(Object tag, File  file);

	public void onDownloadFailed(Object tag, String msg);
}
