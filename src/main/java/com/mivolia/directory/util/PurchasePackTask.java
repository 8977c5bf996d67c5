/*
 * Buys an advertisement package for the stored user in the background while a progress dialog is
 * shown. doInBackground sends a GET with the user id, package id and current time, and parseJson
 * either records the order on pack and keeps the payment link or returns the server's message. An
 * empty string is the success signal: onPostExecute dismisses the dialog and calls onSuccess with
 * the link, and any other string goes to onFailure as the error text.
 */
package com.mivolia.directory.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.mivolia.directory.R;
import com.mivolia.directory.listeners.OnAdsPackPurchasedListener;
import com.mivolia.directory.models.AdsPackage;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasePackTask extends AsyncTask<Void, Void, String> {
	private static final String TAG = PurchasePackTask.class.getSimpleName();
	private ProgressDialog pDialog;
	private Context context;
	private AdsPackage pack;
	private OnAdsPackPurchasedListener callback;
	private String purchaseTime, payLink = "";
	private SharedPreferences pref;

	public PurchasePackTask(Context context, AdsPackage pack, OnAdsPackPurchasedListener callback) {
		this.context = context;
		this.pack = pack;
		this.pref = PreferenceManager.getDefaultSharedPreferences(context);
		this.callback = callback;
	}

	private Context getContext() {
		return context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		pDialog = ProgressDialog.show(getContext(), "", getContext().getString(R.string.please_wait));
	}

	@Override
	protected String doInBackground(Void... params) {

		// Whole seconds since the epoch as text, e.g. 1234567 ms becomes "1234".
		purchaseTime = (Calendar.getInstance().getTimeInMillis() / 1000) + "";
		// user_id falls back to 0 when none is stored, and the values are joined into the query
		// without encoding.
		String url = "http://api.directory.example/directory/API/api_purchase_advertisement_package.php" + "?User_ID=" + pref.getInt("user_id", 0) + "&Package_ID=" + pack.Package_ID + "&PurchaseTime=" + purchaseTime;
		HttpCalls request = new HttpCalls();
		try {
			request.onGetExecute(url);
			return parseJson(request.contents);
		}
		catch (ClientProtocolException e) {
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

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		if (pDialog != null)
			pDialog.dismiss();
		pDialog = null;

		if (result != null) {
			if (result.isEmpty())
				callback.onSuccess(pack, payLink);
			else
				callback.onFailure(pack, result);
		}
		else
			callback.onFailure(pack, "Something happen wrong");
	}

	private String parseJson(String contents) throws JSONException {
		JSONObject json = new JSONObject(contents);
		if (json.getString("status").equals("ok")) {
			// The pack is changed only when status is ok, so a failed purchase leaves its fields
			// as they were.
			pack.Purchased_Date_Time = purchaseTime;
			pack.Package_Order_ID = json.getString("Package_Order_ID");
			payLink = json.getString("Payment_Link");
			return "";
		}
		else {
			String message = "Invalid response";
			if (json.has("message"))
				message = json.getString("message");
			return message;
		}
	}
}
