/*
 * Serializable record for one chat message: text or media details, sender and receiver, send time,
 * storage type and location data. A new instance is a text message, because messageType starts as
 * "text"; time, sizes and the video id start at 0, senderID at "0", and isLocation starts true.
 */
package com.mivolia.directory.models;

import android.net.Uri;

import java.io.Serializable;

public class SingleChat implements Serializable {

	private static final long serialVersionUID = 1805457317836705311L;

	public String id = "";
	public String msg = "";
	public boolean isMyMsg = false;
	public String sender = "";
	public String receiver = "";
	public long msgTime = 0;
	public String senderID = "0";
	public String messageType = "text";
	public String mediaName = "";
	public String mediaPath = "";
	public String mediaThumbPath = "";
	public String mediaStatus = "";
	public String mediaDuration = "";
	public long mediaSize = 0;
	public long videoID = 0;
	public String storageType = "";
	public String location = "";
	public String placeAddress = "";
	/**
	 * Has no initializer, so it stays null until a caller sets it.
	 */
	public Uri uri;
	public boolean isLocation = true;
}
