/*
 * Sends one listing as an AsyncTask: onPreExecute shows a wait dialog on the UI thread,
 * doInBackground builds and posts a multipart form from the Directories fields, and onPostExecute
 * closes the dialog and calls the listener. The background step returns one string. On success it
 * is empty, and directory.payLink is already filled from the reply; otherwise it is the text that
 * onFailed receives.
 */
package com.mivolia.directory.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.mivolia.directory.R;
import com.mivolia.directory.listeners.OnSubmitDirectoryLinkListener;
import com.mivolia.directory.models.Directories;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a listing, with its photo file when it has one, and hands the payment link back on the directory.
 */
public class DirectorySumitLinkTask extends AsyncTask<Void, Void, String> {
	private Context context;
	private Directories directory;
	private OnSubmitDirectoryLinkListener callback;
	private ProgressDialog pDialog;

	public DirectorySumitLinkTask(Context context, Directories directory, OnSubmitDirectoryLinkListener callback) {
		this.context = context;
		this.directory = directory;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost("http://links-hub.example/directory/API/api_submit_directory_link.php");
		try {
			// The listener ignores the counts, so the wait dialog is the only progress shown.
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new CustomMultiPartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
				}
			});
			// FileBody reads the file only while execute writes the request, so a bad path fails
			// there as an IOException.
			if (directory.images != null && !directory.images.equals("")) {
				multipartContent.addPart("Photo", new FileBody(new File(directory.images)));
			}
			Charset utf8 = Charset.forName("UTF-8");
			// Text fields go out as UTF-8; the three id parts below use StringBody's default
			// charset.
			multipartContent.addPart("Title", new StringBody(directory.title, utf8));
			multipartContent.addPart("URL", new StringBody(directory.url, utf8));
			multipartContent.addPart("Description", new StringBody(directory.description, utf8));
			multipartContent.addPart("Name", new StringBody(directory.name, utf8));
			multipartContent.addPart("Email", new StringBody(directory.email, utf8));
			multipartContent.addPart("Category_ID", new StringBody(directory.link_category));
			multipartContent.addPart("Location_ID", new StringBody(directory.location));
			// directory.subPack must be set before the task runs.
			multipartContent.addPart("Package_ID", new StringBody(directory.subPack.ID));

			httpPost.setEntity(multipartContent);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			return parseJson(EntityUtils.toString(httpResponse.getEntity()));
		}
		catch (ClientProtocolException e) {
			// Each failure becomes a non-empty message, which onPostExecute routes to onFailed.
			e.printStackTrace();
			return context.getString(R.string.clientprotocol_error);
		}
		catch (IOException e) {
			e.printStackTrace();
			return context.getString(R.string.io_error);
		}
		catch (JSONException e) {
			e.printStackTrace();
			return context.getString(R.string.json_parsing_error);
		}
	}

	private String parseJson(String contents) throws JSONException {
		JSONObject json = new JSONObject(contents);
		// A reply with no status key throws JSONException, which doInBackground turns into
		// json_parsing_error; status matches "ok" in any letter case.
		if (json.getString("status").equalsIgnoreCase("ok")) {
			// Payment_Link may be absent, which leaves payLink as "" on success.
			directory.payLink = json.optString("Payment_Link");
			return "";
		}
		return json.has("message") ? json.getString("message") : "Invalid response";
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (pDialog != null)
			pDialog.dismiss();
		pDialog = null;

		if (result.isEmpty())
			callback.onSubmittedLink(directory);
		else
			callback.onFailed(result);
	}
}
