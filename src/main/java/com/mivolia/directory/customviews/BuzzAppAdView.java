/*
 * Builds a fixed-height image strip that fetches the banner list in a background task and cycles
 * through it. Two fields drive it. isRunning, set by resumeAds and cleared by pauseAds, decides
 * whether rotation goes on. A non-null adsTask keeps a second fetch from starting while one runs.
 * Each banner shown is stored as the view's tag, which the click handler reads.
 */
package com.mivolia.directory.customviews;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivolia.directory.models.AdsBanner;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The banners placed by advertisers, one at a time, each for its refresh rate. resumeAds fetches
 * them and starts the rotation, pauseAds stops it; a tap opens the shown banner's link. With no
 * banner the view is GONE.
 */
public class BuzzAppAdView extends LinearLayout {
	private List<AdsBanner> banners = new ArrayList<AdsBanner>();
	/**
	 * Starts at -1 so the first showNext lands on 0. It is kept across fetches, so after a reload
	 * the rotation continues from the next position modulo the new size.
	 */
	private int index = -1;
	private boolean isRunning;
	private AdsListTask adsTask;
	private ImageView imageView;
	private BuzzAppImageLoader iLoader;
	private Runnable rotate = new Runnable() {
		@Override
		public void run() {
			showNext();
		}
	};

	public BuzzAppAdView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setVisibility(View.GONE);
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (50 * getResources().getDisplayMetrics().density)));
		iLoader = new BuzzAppImageLoader(context);
		iLoader.isSample = true;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdsBanner banner = (AdsBanner) getTag();
				// The tag is null while no banner is shown, and a banner with an empty link
				// ignores taps.
				if (banner != null && !banner.bannerLink.isEmpty())
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.bannerLink)));
			}
		});
	}

	public void resumeAds() {
		isRunning = true;
		// Each resume fetches the list again unless a fetch is still running; that fetch's
		// onPostExecute reads the updated isRunning.
		if (adsTask == null) {
			adsTask = new AdsListTask();
			adsTask.execute();
		}
	}

	public void pauseAds() {
		isRunning = false;
		// Only cancels the pending rotation. A running fetch still completes and stores its
		// banners, but with isRunning false it shows none.
		removeCallbacks(rotate);
	}

	private void showNext() {
		// Cleared first so that a call from onPostExecute while a rotation is queued does not
		// leave two rotation chains posted.
		removeCallbacks(rotate);
		if (banners.isEmpty()) {
			setTag(null);
			setVisibility(View.GONE);
			return;
		}
		// For example, with 3 banners the index runs 0, 1, 2, 0. After a reload to 2 banners from
		// index 2, it goes to (2+1)%2 = 1.
		index = (index + 1) % banners.size();
		AdsBanner banner = banners.get(index);
		setTag(banner);
		setVisibility(View.VISIBLE);
		iLoader.DisplayImage(banner.bannerImage, imageView);
		// A single banner stays put with no timer. postDelayed takes refreshRate as milliseconds.
		if (isRunning && banners.size() > 1)
			postDelayed(rotate, banner.refreshRate);
	}

	private class AdsListTask extends AsyncTask<Void, Void, List<AdsBanner>> {
		@Override
		protected List<AdsBanner> doInBackground(Void... params) {
			String url = "http://api.example/directory/API/api_list_advertisements.php";
			HttpCalls request = new HttpCalls();
			try {
				request.onGetExecute(url);
				return extractJson(request.contents);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// null marks a failed fetch, which onPostExecute handles differently from an empty
			// list.
			return null;
		}

		private List<AdsBanner> extractJson(String contents) throws JSONException {
			L.e(contents);
			List<AdsBanner> list = new ArrayList<AdsBanner>();
			JSONObject json = new JSONObject(contents);
			// A non-ok status yields an empty list, which empties the rotation and hides the view;
			// a thrown error instead keeps the old banners.
			if (json.getString("status").equalsIgnoreCase("ok")) {
				JSONArray jarr = json.getJSONArray("advertisements");
				for (int i = 0; i < jarr.length(); i++)
					list.add(BuzzUtils.jsonToAdsBanner(jarr.getJSONObject(i)));
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<AdsBanner> result) {
			super.onPostExecute(result);
			// Cleared before anything else so that a later resumeAds can start a new fetch.
			adsTask = null;
			// a failed fetch keeps the banners had before
			if (result != null)
				banners = result;
			if (isRunning)
				showNext();
		}
	}
}
