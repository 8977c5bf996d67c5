/*
 * Callback reporting whether a text chat message was sent, with an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.SingleChat;

public interface OnChatTextSent {

	public void onChatTextSent(SingleChat singleChat);

	public void onTextSendFailure(SingleChat singleChat, String msg);
}
