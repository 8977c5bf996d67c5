/*
 * Callback reporting whether an image chat message uploaded, with an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.SingleChat;

public interface OnChatImageUploaded {

	public void onImageUploaded(SingleChat singleChat);

	public void onImageFailure(SingleChat singleChat, String msg);
}
