/*
 * Shows the slide menu fragment as a full-screen panel and carries out the actions it offers.
 * Choosing an item ends the activity with the chosen index. Opening the profile starts
 * ProfileActivity on behalf of the fragment. Settings asks for a new password in a dialog, and a
 * non-empty one is sent to the server on a background thread. Only an "ok" reply stores it in the
 * default shared preferences; the outcome, the server's message or an I/O error text is then shown
 * as a toast.
 */
package com.mivolia.directory;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.mivolia.directory.fragment.SlideMenuFragment;
import com.mivolia.directory.util.HttpCalls;

import org.json.JSONObject;

/**
 * Shows SlideMenuFragment. A chosen option returns RESULT_OK with extra "item_index"; the name opens
 * the own profile, the settings button the password change.
 */
public class SlideMenuActivity extends BaseActivity {
	/** SlideMenuFragment's PROFILE_VIEW: the header refreshes when the profile returns. */
	private static final int PROFILE_VIEW = 0;
	private SlideMenuFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on a fresh start. After recreation the FragmentManager has
		// already restored it, so it is looked up by the "menu" tag, which keeps the field
		// pointing at the live instance that openProfile uses.
		if (savedInstanceState == null) {
			fragment = new SlideMenuFragment();
			getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "menu").commit();
		} else
			fragment = (SlideMenuFragment) getFragmentManager().findFragmentByTag("menu");
	}

	public void onItemSelected(int index) {
		setResult(RESULT_OK, new Intent().putExtra("item_index", index));
		finish();
	}

	public void openProfile() {
		// Started through the fragment rather than the activity, so the PROFILE_VIEW result is
		// delivered to the fragment's onActivityResult.
		fragment.startActivityForResult(new Intent(this, ProfileActivity.class), PROFILE_VIEW);
	}

	public void openSetting() {
		final EditText passwordView = new EditText(this);
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordView.setHint(R.string.new_password);
		new AlertDialog.Builder(this).setTitle(R.string.change_password).setView(passwordView)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String password = passwordView.getText().toString();
						// An empty entry gets a toast and never reaches the server; the dialog
						// closes either way.
						if (password.isEmpty())
							Toast.makeText(SlideMenuActivity.this, R.string.fill_all_fields, Toast.LENGTH_LONG).show();
						else
							onUpdatePassword(password);
					}
				}).setNegativeButton(R.string.cancel, null).create().show();
	}

	private void onUpdatePassword(final String password) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HttpCalls request = new HttpCalls();
				try {
					// A missing "user_id" preference sends 0. Any exception here, including a
					// non-JSON reply or one without "status", ends in the io_error text.
					request.onUpdatePassword(pref.getInt("user_id", 0), password);
					JSONObject json = new JSONObject(request.contents);
					// A non-ok status returns the server's message, or an empty string when there
					// is none, and the stored password stays as it was.
					if (!json.getString("status").equalsIgnoreCase("ok"))
						return json.optString("message");
					// the chat sign-in uses the stored password
					pref.edit().putString("password", password).commit();
					return getString(R.string.password_changed);
				} catch (Exception e) {
					return getString(R.string.io_error);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				Toast.makeText(SlideMenuActivity.this, result, Toast.LENGTH_LONG).show();
			}
		}.execute();
	}
}
