/*
 * Serializable user profile holding identity, login, contact, chat, invite, location and group
 * membership fields. Countries and States objects are created with each user, so both are non-null
 * on a new instance. The nested Status class is a separate immutable pair of user id and status
 * text, parsed from JSON by valueOf, which returns null when parsing fails.
 */
package com.mivolia.directory.models;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class Users  implements Serializable {

	private static final long serialVersionUID = -7453269497349298894L;

	/**
	 * Numeric IDs start at 0, while senderUserId, categoryCountry, chatCategory and groupRemovedBy
	 * start as the string "0".
	 */
	public int _ID = 0;
	public int _QBID = 0;
	public String _FBID = "";
	public String anchor_id = "";
	public String imagePath = "";
	public String imageThumbPath = "";
	public String username = "";
	public String email = "";
	public String password = "";
	public String fullName = "";
	public String phone = "";
	public String status = "";
	public String shortChat = "";
	public String fullChat = "";
	/**
	 * Defaults to "Invite", and availStatus below to "Available", so a new user shows these values
	 * before any data is loaded.
	 */
	public String inviteStatus = "Invite";
	public long msgTime = 0;
	public String lastMsg = "";
	public boolean isFacebookUser;
	public String availStatus = "Available";
	public String joinStatus = "";
	public String senderUserId = "0";
	/**
	 * Created eagerly so callers can set country and state fields without null checks; both
	 * classes are Serializable, which lets a Users instance serialize with them.
	 */
	public Countries countries = new Countries();
	public States state = new States();
	public String categoryCountry = "0";
	public String chatCategory = "0";
	public boolean isVerified = false;
	public boolean isSelected = false;
	public String groupJoinDate = "";
	public String groupLeftDate = "";
	public String groupRemovedBy = "0";
	public String confirmCode = "";
	public String fb_friends_id = "";
	public String lastSeen = "";
	public String msgType = "";

	/**
	 * Immutable id and status pair; the final fields are set once in the constructor.
	 */
	public static class Status {

		public final Integer mUserId;
		public final String mStatus;

		public Status(final Integer userId, final String status) {
			mUserId = userId;
			mStatus = status;
		}

		/**
		 * Reads int key "i" and string key "s"; for example {"i":5,"s":"away"} gives Status(5,
		 * "away"). A missing key, a wrong type or a null object throws inside the try, the error
		 * is logged, and null is returned, so callers must check for null.
		 */
		public static Status valueOf(final JSONObject user) {
			Status status = null;
			try {
				int id = user.getInt("i");
				String str = user.getString("s");
				status = new Status(id, str);
			} catch (Exception e) {
				Log.i("User.Status", "Error parsing JSON user object");
			}

			return status;
		}
	}
}
