/*
 * Callback reporting whether a video chat message uploaded, with an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.SingleChat;

public interface OnChatVideoUploaded {

	public void onVideoUploaded(SingleChat singleChat);

	public void onVideoFailure(SingleChat singleChat, String msg);
}
