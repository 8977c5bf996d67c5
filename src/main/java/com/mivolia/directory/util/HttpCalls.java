/*
 * Sends blocking HTTP requests to fixed endpoints of the directory API and keeps the raw body of
 * the last reply in contents. The request methods build a form-encoded POST from their arguments,
 * or a GET from a prepared URL, and hand it to executeRequest, which runs it on a new
 * DefaultHttpClient and reads the whole reply into contents. Callers read contents after the call
 * returns, so one instance holds only the latest response, and network or protocol errors reach
 * the caller as exceptions. Because the calls block, they belong on a background thread, as
 * Android rejects network use on the main thread.
 */
package com.mivolia.directory.util;

import com.quickblox.module.users.model.QBUser;
import com.mivolia.directory.models.SingleChat;
import com.mivolia.directory.models.Users;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpCalls {

	/**
	 * Null until a request completes; executeRequest removes the line breaks of the body before
	 * storing it.
	 */
	public String contents;

	public HttpCalls() {
	}

	public void onLogin(String username, String password) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_login.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_Name", username));
		nameValuePairs.add(new BasicNameValuePair("User_Password", password));
		// Without a charset argument the form entity uses HttpClient's default of ISO-8859-1,
		// which cannot carry characters outside that set; onSendSingleMessage passes UTF-8
		// instead.
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	/**
	 * Advertiser login uses its own endpoint and the field names Username and Password rather than
	 * User_Name and User_Password.
	 */
	public void onAdsLogin(String username, String password) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_advertisement_login.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Username", username));
		nameValuePairs.add(new BasicNameValuePair("Password", password));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onUpdateQBDetails(QBUser qbuser, String user_id) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_update_qb.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", user_id));
		// The QuickBlox id is sent as text built by string concatenation.
		nameValuePairs.add(new BasicNameValuePair("QB_User_ID", "" + qbuser.getId()));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onUpdateStatus(String user_id, String status) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_update_status.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", user_id));
		nameValuePairs.add(new BasicNameValuePair("Status", status));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	/**
	 * onUpdateName and onUpdatePassword post to the same profile endpoint; only the second field,
	 * Name or User_Password, tells them apart.
	 */
	public void onUpdateName(int user_id, String name) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_update_profile.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", user_id + ""));
		nameValuePairs.add(new BasicNameValuePair("Name", name));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onUpdatePassword(int user_id, String newpwd) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_update_profile.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", user_id + ""));
		nameValuePairs.add(new BasicNameValuePair("User_Password", newpwd));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onUpdateDeviceID(int user_id, String regid) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_update_dtypeid.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", user_id + ""));
		// Device_Type is always the literal android.
		nameValuePairs.add(new BasicNameValuePair("Device_Type", "android"));
		nameValuePairs.add(new BasicNameValuePair("Register_Device_ID", regid));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onSendFriendRequest(int user_id, int receiver_id, String msg) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_send_request.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Numeric ids become decimal text by concatenation with an empty string, e.g. 42 becomes
		// "42".
		nameValuePairs.add(new BasicNameValuePair("Sender_User_ID", user_id + ""));
		nameValuePairs.add(new BasicNameValuePair("Receiver_User_ID", receiver_id + ""));
		nameValuePairs.add(new BasicNameValuePair("Invite_Text", msg));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onSearch(int user_id, String search) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_list_keyword.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", user_id + ""));
		nameValuePairs.add(new BasicNameValuePair("Keyword", search));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onSendSingleMessage(SingleChat chatMsg) throws ClientProtocolException, IOException {

		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_send_chat_request.php");
		// This request alone sets the charset explicitly, in the header and in the entity below,
		// so message text, coordinates and place names keep characters outside ISO-8859-1.
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("Sender_User_ID", chatMsg.sender));
		nameValuePairs.add(new BasicNameValuePair("Receiver_User_ID", chatMsg.receiver));
		nameValuePairs.add(new BasicNameValuePair("Message", chatMsg.msg));
		// The message time goes through Utility.getUniversalDate before it is sent as Datetime.
		String date = Utility.getUniversalDate(chatMsg.msgTime);
		nameValuePairs.add(new BasicNameValuePair("Datetime", date));
		// Push_Flag is always Yes for single messages.
		nameValuePairs.add(new BasicNameValuePair("Push_Flag", "Yes"));

		nameValuePairs.add(new BasicNameValuePair("Message_Type", chatMsg.messageType));
		nameValuePairs.add(new BasicNameValuePair("Lat_Long", chatMsg.location));
		nameValuePairs.add(new BasicNameValuePair("Place_Address", chatMsg.placeAddress));

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

		executeRequest(httpPost);
	}

	public String toHex(String arg) {
		// Reads the bytes of arg in the platform charset as one positive big-endian number and
		// prints it in lowercase hex, zero-padded to at least 40 digits; e.g. "A" is byte 0x41,
		// giving 38 zeros then 41, while 21 bytes starting with a byte of at least 0x10 give 42
		// digits.
		return String.format("%040x", new BigInteger(1, arg.getBytes()));
	}

	public void onCreateChatGroup(int id, String title, String memberID) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_create_group.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Title", title));
		nameValuePairs.add(new BasicNameValuePair("User_ID", id + ""));
		// memberID is passed through as one string, so its format is set by the caller.
		nameValuePairs.add(new BasicNameValuePair("Member_ID", memberID));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onUpdateGroupTitle(String id, String title) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_edit_group.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Title", title));
		nameValuePairs.add(new BasicNameValuePair("Group_ID", id + ""));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onAdsRegister(Users user) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_create_advertisement_account.php");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Both countries and state must be set, since their ID fields are read directly.
		nameValuePairs.add(new BasicNameValuePair("Username", user.username));
		nameValuePairs.add(new BasicNameValuePair("Password", user.password));
		nameValuePairs.add(new BasicNameValuePair("Name", user.fullName));
		nameValuePairs.add(new BasicNameValuePair("Email", user.email));
		nameValuePairs.add(new BasicNameValuePair("Phone", user.phone));
		nameValuePairs.add(new BasicNameValuePair("Country_ID", user.countries.ID));
		nameValuePairs.add(new BasicNameValuePair("State_ID", user.state.ID));

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onAdsUpdateProfile(Users user) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_update_advertisement_account.php");

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The profile update sends the same fields as registration except Password.
		nameValuePairs.add(new BasicNameValuePair("Username", user.username));
		nameValuePairs.add(new BasicNameValuePair("Name", user.fullName));
		nameValuePairs.add(new BasicNameValuePair("Email", user.email));
		nameValuePairs.add(new BasicNameValuePair("Phone", user.phone));
		nameValuePairs.add(new BasicNameValuePair("Country_ID", user.countries.ID));
		nameValuePairs.add(new BasicNameValuePair("State_ID", user.state.ID));

		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onSyncContact(int userid, String contacts, boolean isFBUser, String fbFriendsId) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_add_device_contact_as_friend.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_ID", userid + ""));
		nameValuePairs.add(new BasicNameValuePair("Contacts", contacts));
		// The DataFormat value declares contacts as one comma-separated string.
		nameValuePairs.add(new BasicNameValuePair("DataFormat", "CommaSeprated"));
		// Facebook friend ids are sent only for Facebook users; fbFriendsId is ignored otherwise.
		if (isFBUser) {
			nameValuePairs.add(new BasicNameValuePair("Facebookids", fbFriendsId));
		}
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onForgotPassword(String email) throws ClientProtocolException, IOException {
		// User and advertiser password resets differ in endpoint and in field name, User_Email
		// versus Email.
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_forgot_password.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("User_Email", email));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onAdsForgotPassword(String email) throws ClientProtocolException, IOException {
		HttpPost httpPost = new HttpPost("http://api.directory.example/directory/API/api_advertisement_forgot_password.php");
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("Email", email));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		executeRequest(httpPost);
	}

	public void onGetExecute(String url) throws ClientProtocolException, IOException {
		// The URL is used as given, so any query parameters must already be built and encoded by
		// the caller.
		HttpGet request = new HttpGet(url);
		executeRequest(request);
	}

	private void executeRequest(HttpUriRequest request) throws ClientProtocolException, IOException {
		// A new client per request means no connection or cookie state carries over between calls.
		DefaultHttpClient client = new DefaultHttpClient();
		HttpResponse response = client.execute(request);
		InputStream inputStream = response.getEntity().getContent();
		StringBuilder sb = new StringBuilder();
		// InputStreamReader decodes the body with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		// readLine strips line terminators, so a body of "a\nb" is stored as "ab".
		while ((line = br.readLine()) != null) {
			sb.append(line);
		}
		// contents changes only after the whole body is read; if execute or reading throws, it
		// keeps the previous response.
		contents = sb.toString();
		inputStream.close();
		br.close();
	}
}
