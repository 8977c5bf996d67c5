package com.mivolia.directory;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivolia.directory.models.Users;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.Utility;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in with user name and password; on success stores the login and returns RESULT_OK. The
 * register button opens RegisterActivity, whose success closes this screen with RESULT_OK too.
 */
public class LoginActivity extends BaseActivity {
	private static final int REGISTER = 1;
	private EditText userNameView, passwordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(R.string.login);
		userNameView = (EditText) findViewById(R.id.user_name);
		passwordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.login_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = userNameView.getText().toString().trim();
				String password = passwordView.getText().toString();
				if (userName.isEmpty() || password.isEmpty())
					Toast.makeText(getContext(), R.string.fill_all_fields, Toast.LENGTH_LONG).show();
				else {
					Utility.hideKeyboard(getContext());
					onLogin(userName, password);
				}
			}
		});
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(getContext(), RegisterActivity.class), REGISTER);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REGISTER && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void onLogin(final String userName, final String password) {
		new AsyncTask<Void, Void, String>() {
			private ProgressDialog pDialog;

			@Override
			protected void onPreExecute() {
				pDialog = ProgressDialog.show(getContext(), "", getString(R.string.please_wait));
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpCalls request = new HttpCalls();
				try {
					request.onLogin(userName, password);
					JSONObject json = new JSONObject(request.contents);
					if (!json.getString("status").equalsIgnoreCase("ok"))
						return json.optString("message", getString(R.string.login_failed));
					Users user = BuzzUtils.jsonToUser(json);
					// the chat sign-in (QBSessionService) uses the stored password
					user.password = password;
					Utility.storeLoginDetails(user, PreferenceManager.getDefaultSharedPreferences(getContext()));
					return null;
				} catch (JSONException e) {
					return getString(R.string.json_parsing_error);
				} catch (IOException e) {
					return getString(R.string.io_error);
				}
			}

			@Override
			protected void onPostExecute(String error) {
				pDialog.dismiss();
				if (error != null)
					Toast.makeText(getContext(), error, Toast.LENGTH_LONG).show();
				else {
					setResult(RESULT_OK);
					finish();
				}
			}
		}.execute();
	}

	private LoginActivity getContext() {
		return this;
	}
}
