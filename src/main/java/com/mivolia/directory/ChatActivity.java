package com.mivolia.directory;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.mivolia.directory.adapters.ConversationListAdapter;
import com.mivolia.directory.listeners.OnChatTextSent;
import com.mivolia.directory.models.SingleChat;
import com.mivolia.directory.models.Users;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.L;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The text conversation between the logged-in user and the Users passed as extra "friend".
 */
public class ChatActivity extends BaseActivity implements OnChatTextSent {

	private Users friend;
	private SharedPreferences pref;
	private List<SingleChat> list = new ArrayList<SingleChat>();
	private ConversationListAdapter adapter;
	private EditText msgEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);

		pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		friend = (Users) getIntent().getSerializableExtra("friend");

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(friend.fullName);
		}

		adapter = new ConversationListAdapter(getContext());
		adapter.setList(list);
		adapter.setOpponentImage(friend.imagePath);
		adapter.setIsGroup(false);
		((ListView) findViewById(R.id.chat_list)).setAdapter(adapter);

		msgEdit = (EditText) findViewById(R.id.msg_edit);
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSendText();
			}
		});
		getChat();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String myId() {
		return String.valueOf(pref.getInt("user_id", 0));
	}

	private void getChat() {
		new AsyncTask<Void, Void, String>() {
			private List<SingleChat> tempList = new ArrayList<SingleChat>();

			@Override
			protected String doInBackground(Void... params) {
				String url = "http://api.directory.example/directory/API/api_list_chat.php?User_ID="
						+ myId() + "&Friend_ID=" + friend._ID;
				HttpCalls request = new HttpCalls();
				String result;
				try {
					request.onGetExecute(url);
					result = extractJson(request.contents);
				} catch (JSONException e) {
					e.printStackTrace();
					result = getString(R.string.json_parsing_error);
				} catch (ParseException e) {
					e.printStackTrace();
					result = getString(R.string.json_parsing_error);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					result = getString(R.string.clientprotocol_error);
				} catch (IOException e) {
					e.printStackTrace();
					result = getString(R.string.io_error);
				}
				return result;
			}

			// Datetime is kept by the server in UTC, in the form Utility.getUniversalDate writes.
			private String extractJson(String contents) throws JSONException, ParseException {
				L.e(contents);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
				JSONObject json = new JSONObject(contents);
				if (!json.getString("status").equalsIgnoreCase("ok"))
					return json.optString("message", "Invalid json");
				JSONArray jarr = json.getJSONArray("messages");
				for (int i = 0; i < jarr.length(); i++) {
					json = jarr.getJSONObject(i);
					SingleChat chat = new SingleChat();
					chat.sender = json.getString("Sender_User_ID");
					chat.receiver = json.getString("Receiver_User_ID");
					chat.msg = json.getString("Message");
					chat.messageType = json.optString("Message_Type", "text");
					chat.mediaStatus = json.optString("Status");
					chat.msgTime = sdf.parse(json.getString("Datetime")).getTime();
					chat.isMyMsg = chat.sender.equals(myId());
					tempList.add(chat);
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// Texts typed while loading stay after the earlier conversation.
				list.addAll(0, tempList);
				adapter.notifyDataSetChanged();
				if (!result.equals(""))
					Toast.makeText(getContext(), result, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	private void onSendText() {
		String text = msgEdit.getText().toString().trim();
		if (text.length() == 0)
			return;
		SingleChat chat = new SingleChat();
		chat.msg = text;
		chat.isMyMsg = true;
		chat.sender = myId();
		chat.receiver = String.valueOf(friend._ID);
		chat.msgTime = System.currentTimeMillis();
		chat.mediaStatus = "sending";
		list.add(chat);
		adapter.notifyDataSetChanged();
		msgEdit.setText("");
		sendText(chat, this);
	}

	private void sendText(final SingleChat chat, final OnChatTextSent listener) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HttpCalls request = new HttpCalls();
				try {
					request.onSendSingleMessage(chat);
					JSONObject json = new JSONObject(request.contents);
					if (json.getString("status").equalsIgnoreCase("ok"))
						return "";
					return json.optString("message", "Invalid json");
				} catch (JSONException e) {
					e.printStackTrace();
					return getString(R.string.json_parsing_error);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return getString(R.string.clientprotocol_error);
				} catch (IOException e) {
					e.printStackTrace();
					return getString(R.string.io_error);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (result.equals(""))
					listener.onChatTextSent(chat);
				else
					listener.onTextSendFailure(chat, result);
			}
		}.execute();
	}

	@Override
	public void onChatTextSent(SingleChat singleChat) {
		singleChat.mediaStatus = "sent";
		adapter.updateChatObject(singleChat);
	}

	// "send" is the adapter's state of a text that did not go out.
	@Override
	public void onTextSendFailure(SingleChat singleChat, String msg) {
		singleChat.mediaStatus = "send";
		adapter.updateChatObject(singleChat);
		Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
	}

	private ChatActivity getContext() {
		return this;
	}
}
