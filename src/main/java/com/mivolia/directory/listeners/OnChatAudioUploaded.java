/*
 * Callback reporting whether an audio chat message uploaded, with an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.SingleChat;

public interface OnChatAudioUploaded {

	public void onAudioUploaded(SingleChat singleChat);

	public void onAudioFailure(SingleChat singleChat, String msg);
}
