/*
 * Holder for a chat content id, which defaults to an empty string.
 */
package com.mivolia.directory.models;

public class ChatContents {

	public String id = "";
}
