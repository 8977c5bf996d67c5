/*
 * Registers a new account by posting the user's details, and a photo if one is chosen, as a
 * multipart form to the URL given by the caller, while a progress dialog is shown.
 * extractJsonResponse turns the JSON reply into a result string: on ok it copies the new id,
 * confirmation code and optional picture and status fields into user and saves the login details
 * in the default preferences before returning success. onPostExecute calls onRegistered for
 * success and otherwise onFailure with the server message, a fallback text or null.
 */
package com.mivolia.directory.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mivolia.directory.listeners.OnRegisterListener;
import com.mivolia.directory.models.Users;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask extends AsyncTask<HttpResponse, Integer, String> {
	private Context context;
	private OnRegisterListener callback;
	private Users user;
	private String urlStr;
	private ProgressDialog pDialog;

	public RegisterTask(Context context, String urlServer, Users user, OnRegisterListener callback) {
		this.context = context;
		this.user = user;
		this.urlStr = urlServer;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		pDialog = ProgressDialog.show(context, "", "Creating your account please wait...");
	}

	@Override
	protected String doInBackground(HttpResponse... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(urlStr);
		try {
			// The progress listener ignores the byte counts, so no upload progress is shown.
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			});
			// imagePath must not be null; an empty path means no Photo part is added.
			if (!user.imagePath.equals("")) {
				File sourceFile = new File(user.imagePath);
				FileBody fb = new FileBody(sourceFile);
				multipartContent.addPart("Photo", fb);
			}
			multipartContent.addPart("User_Name", new StringBody(user.username));
			multipartContent.addPart("User_Email", new StringBody(user.email));
			multipartContent.addPart("User_Password", new StringBody(user.password));
			multipartContent.addPart("Name", new StringBody(user.fullName));
			multipartContent.addPart("MobileNo", new StringBody(user.phone));
			multipartContent.addPart("Anchor_Username", new StringBody(user.anchor_id));
			multipartContent.addPart("Country_ID", new StringBody(user.countries.ID));
			multipartContent.addPart("State_ID", new StringBody(user.state.ID));
			// Register_Type is f for Facebook sign-ups and o for any other.
			multipartContent.addPart("Register_Type", new StringBody(user.isFacebookUser ? "f" : "o"));
			// A null Facebook id is replaced by an empty string, so the part is sent with an empty
			// value.
			if (user._FBID == null)
				user._FBID = "";
			multipartContent.addPart("Facebook_Id", new StringBody(user._FBID));

			httpPost.setEntity(multipartContent);
			HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
			String serverResponse = EntityUtils.toString(httpResponse.getEntity());
			return extractJsonResponse(serverResponse);
		}
		catch (Exception e) {
			// Any failure, including a missing field in an ok reply, makes the task return null.
			e.printStackTrace();
			try {
				return null;
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	private String extractJsonResponse(String serverResponse) throws JSONException {
		// the response carries the confirmation code, so its body is not logged
		Log.e("register", "res received");
		JSONObject json = new JSONObject(serverResponse);
		// The status is compared without regard to case, so OK and ok both count.
		if (json.getString("status").equalsIgnoreCase("ok")) {

			user._ID = json.getInt("User_ID");
			user.isVerified = false;
			// getString throws if Confirm_Code is absent, and the task then returns null without
			// saving anything.
			user.confirmCode = json.getString("Confirm_Code");

			if (json.has("Profile_Picture"))
				user.imagePath = json.getString("Profile_Picture");

			if (json.has("Profile_Picture_Thumb"))
				user.imageThumbPath = json.getString("Profile_Picture_Thumb");

			if (json.has("Status"))
				user.status = json.getString("Status");

			// Preferences are written only after user holds the server's id and confirmation code.
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			Utility.storeLoginDetails(user, pref);
			return "success";
		}
		else if (json.getString("status").equalsIgnoreCase("fail")) {
			// A fail reply without a message, or any other status, falls through to Invalid
			// response.
			if (json.has("message"))
				return json.getString("message");
		}
		return "Invalid response";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pDialog != null)
			pDialog.dismiss();
		pDialog = null;
		if (result != null) {
			if (result.equals("success"))
				callback.onRegistered();
			else
				callback.onFailure(result);
		}
		else
			callback.onFailure(result);
	}
}
