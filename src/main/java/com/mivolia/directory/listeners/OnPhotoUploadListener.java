/*
 * Callback returning the uploaded photo's URL and thumbnail URL, or an error message.
 */
package com.mivolia.directory.listeners;

public interface OnPhotoUploadListener {

	public void onUploadedPhoto(String url, String thumbnailUrl);

	public void onFailed(String msg);

}
