package com.mivolia.directory;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mivolia.directory.listeners.OnRegisterListener;
import com.mivolia.directory.models.Users;
import com.mivolia.directory.util.RegisterTask;
import com.mivolia.directory.util.Utility;

/**
 * The form RegisterTask posts; RegisterTask logs the new user in, and this screen then returns
 * RESULT_OK.
 */
public class RegisterActivity extends BaseActivity implements OnRegisterListener {
	private EditText userNameView, emailView, passwordView, fullNameView, phoneView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitle(R.string.register);
		userNameView = (EditText) findViewById(R.id.user_name);
		emailView = (EditText) findViewById(R.id.email);
		passwordView = (EditText) findViewById(R.id.password);
		fullNameView = (EditText) findViewById(R.id.full_name);
		phoneView = (EditText) findViewById(R.id.phone);
		findViewById(R.id.register_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRegister();
			}
		});
	}

	private void onRegister() {
		Users user = new Users();
		user.username = userNameView.getText().toString().trim();
		user.email = emailView.getText().toString().trim();
		user.password = passwordView.getText().toString();
		user.fullName = fullNameView.getText().toString().trim();
		user.phone = phoneView.getText().toString().trim();
		if (user.username.isEmpty() || user.email.isEmpty() || user.password.isEmpty()
				|| user.fullName.isEmpty() || user.phone.isEmpty())
			onFailure(getString(R.string.fill_all_fields));
		else if (!Utility.isValidEmail(user.email))
			onFailure(getString(R.string.invalid_email));
		else {
			Utility.hideKeyboard(this);
			new RegisterTask(this, "http://api.directory.example/directory/API/api_register.php", user, this).execute();
		}
	}

	@Override
	public void onRegistered() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onFailure(String msg) {
		Toast.makeText(this, msg != null ? msg : getString(R.string.io_error), Toast.LENGTH_LONG).show();
	}
}
