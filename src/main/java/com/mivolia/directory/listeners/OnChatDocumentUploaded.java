/*
 * Callback reporting whether a document chat message uploaded, with an error message on failure.
 */
package com.mivolia.directory.listeners;

import com.mivolia.directory.models.SingleChat;

public interface OnChatDocumentUploaded {

	public void onDocumentUploaded(SingleChat singleChat);

	public void onDocumentFailure(SingleChat singleChat, String msg);
}
