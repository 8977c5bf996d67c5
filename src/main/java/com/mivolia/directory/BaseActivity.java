/*
 * Base class for the app's activities that reports the user's presence to a web API. Each activity
 * creation sends an online update and each destruction an offline one, carrying the stored user_id
 * and the current time in milliseconds. Nothing is sent unless a positive user_id is stored.
 */
package com.mivolia.directory;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.mivolia.directory.util.HttpCalls;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;

public class BaseActivity extends FragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	public static final int LOGOFF_REQUEST = 4321;
	private static boolean isFromStart;
	private SharedPreferences pref;
	private Calendar cal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		// pref must be set before this call, because onLastSeen reads user_id from it.
		onLastSeen(true);
	}

	@Override
	protected void onDestroy() {
		// Runs before super.onDestroy, so the offline update is queued while the activity is still
		// alive.
		onLastSeen(false);
		super.onDestroy();
	}

	private void onLastSeen(final boolean isOnline) {
		if (pref.getInt("user_id", 0) > 0)
			new AsyncTask<Void, Void, Void>() {
	
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
	
				}
	
				@Override
				protected Void doInBackground(Void... params) {
					HttpCalls request = new HttpCalls();
					String url = "http://api.example/directory/API/api_setlastseen.php?User_ID="
							+ pref.getInt("user_id", 0) + "&Lastseen="
							+ System.currentTimeMillis() + "&Online="
							+ ((isOnline) ? "Yes" : "No");
	
					try {
						request.onGetExecute(url);
						// The response is only written to the debug log, and network failures are
						// printed and otherwise ignored.
						onParseJson(request.contents);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
	
				private void onParseJson(String contents) {
					Log.d("BuzzApp", contents);
				}
			}.execute();
	}
}
