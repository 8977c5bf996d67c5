package com.mivolia.directory;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivolia.directory.models.Users;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.HttpCalls;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * With extra "friends_id": that user's name, status and picture, read-only. Without it: the own
 * profile, whose name and status are saved to the server and to the preferences the slide menu reads.
 */
public class ProfileActivity extends BaseActivity {
	private SharedPreferences pref;
	private EditText nameView, statusView;
	private ImageView profileView;
	private BuzzAppImageLoader iLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		setTitle(R.string.profile);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		nameView = (EditText) findViewById(R.id.name);
		statusView = (EditText) findViewById(R.id.status);
		profileView = (ImageView) findViewById(R.id.profile_pic);
		iLoader = new BuzzAppImageLoader(this);
		iLoader.stub_id = R.drawable.default_profile_pic;
		View saveBtn = findViewById(R.id.save_btn);
		String friendId = getIntent().getStringExtra("friends_id");
		if (friendId != null) {
			nameView.setEnabled(false);
			statusView.setEnabled(false);
			saveBtn.setVisibility(View.GONE);
			onLoadProfile(friendId);
		} else {
			nameView.setText(pref.getString("name", ""));
			statusView.setText(pref.getString("status", ""));
			iLoader.DisplayImage(pref.getString("imagepath", ""), profileView);
			saveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSave(nameView.getText().toString().trim(), statusView.getText().toString().trim());
				}
			});
		}
	}

	private void onLoadProfile(final String userId) {
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... params) {
				HttpCalls request = new HttpCalls();
				try {
					request.onGetExecute("http://api.directory.example/directory/API/api_user_profile.php?User_ID=" + userId);
					String error = checkReply(request.contents);
					return error != null ? error : BuzzUtils.jsonToUser(new JSONObject(request.contents));
				} catch (Exception e) {
					return getString(R.string.io_error);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result instanceof Users) {
					Users user = (Users) result;
					nameView.setText(user.fullName);
					statusView.setText(user.status);
					iLoader.DisplayImage(user.imagePath, profileView);
				} else
					Toast.makeText(ProfileActivity.this, (String) result, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}

	private void onSave(final String name, final String status) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HttpCalls request = new HttpCalls();
				int userId = pref.getInt("user_id", 0);
				String error;
				try {
					if (!name.equals(pref.getString("name", ""))) {
						request.onUpdateName(userId, name);
						if ((error = checkReply(request.contents)) != null)
							return error;
						pref.edit().putString("name", name).commit();
					}
					if (!status.equals(pref.getString("status", ""))) {
						request.onUpdateStatus("" + userId, status);
						if ((error = checkReply(request.contents)) != null)
							return error;
						pref.edit().putString("status", status).commit();
					}
					return null;
				} catch (Exception e) {
					return getString(R.string.io_error);
				}
			}

			@Override
			protected void onPostExecute(String error) {
				if (error != null)
					Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_LONG).show();
				else {
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();
	}

	/** null for an "ok" reply, else its message. */
	private static String checkReply(String contents) throws JSONException {
		JSONObject json = new JSONObject(contents);
		return json.getString("status").equalsIgnoreCase("ok") ? null : json.optString("message");
	}
}
