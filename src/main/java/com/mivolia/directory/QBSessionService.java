package com.mivolia.directory;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivolia.directory.util.HttpCalls;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;

/**
 * Signs the stored user in to the chat service and reports the chat id to the server. A sign-in
 * error's text goes into QBService.STATUS and the service stops.
 */
public class QBSessionService extends Service {
	public static boolean isRunning;

	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				QBUser qbUser = new QBUser(pref.getString("username", ""), pref.getString("password", ""));
				try {
					QBUsers.signIn(qbUser);
				} catch (Exception e) {
					return "" + e.getMessage();
				}
				pref.edit().putInt("qb_id", qbUser.getId()).commit();
				try {
					new HttpCalls().onUpdateQBDetails(qbUser, "" + pref.getInt("user_id", 0));
				} catch (Exception e) {
					Log.e("QBSessionService", "chat id not reported: " + e);
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				QBService.STATUS = result;
				if (!result.isEmpty())
					stopSelf();
			}
		}.execute();
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
