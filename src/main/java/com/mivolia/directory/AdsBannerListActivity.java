/*
 * Shows the signed-in user's advertisement banners in a grid and lets the user add or delete them.
 * The banners are loaded from a web API at startup, and only when a connection exists. The list
 * field backs the adapter. Background tasks fill a private list or read selIndex off the main
 * thread, and only their onPostExecute methods touch list and the views. Tapping an item stores
 * its position in selIndex, which both promptDeleteBanner and the delete task read, so it must
 * still point at the same banner when deletion finishes. Banners created in AdsAddBannerActivity
 * come back through onActivityResult and are appended without a reload.
 */
package com.mivolia.directory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.korovyansk.android.slideout.SlideoutActivity;
import com.mivolia.directory.adapters.AdsBannerListAdapter;
import com.mivolia.directory.customviews.BuzzAppAdView;
import com.mivolia.directory.models.AdsBanner;
import com.mivolia.directory.util.AlertDialogManager;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.CompatibilityUtil;
import com.mivolia.directory.util.ConnectionDetector;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsBannerListActivity extends BaseActivity {
	private static final String TAG = AdsBannerListActivity.class
			.getSimpleName();
	/**
	 * Request codes that tell onActivityResult which started activity is returning; SLIDE_MENU
	 * also tags the menu passed to SlideoutActivity.prepare.
	 */
	private static final int SLIDE_MENU = 1;
	private static final int ADD_ADS_BANNER_REQUEST = 21;

	/**
	 * Set when the slide menu opens so that the following onPause and onResume leave the ads
	 * running; onResume clears it again.
	 */
	private boolean isSlideMenu;
	private boolean isTablet;
	private SharedPreferences pref;
	private PopupMenu morepopup;

	private AlertDialogManager noConnDialog;
	private ConnectionDetector cd;
	private ActionBar actionbar;
	private ProgressDialog pDialog;
	private TextView emptyView;
	private ProgressBar progressBar;
	private BuzzAppAdView adsView;

	/**
	 * Backs the grid adapter, so every change must be followed by notifyDataSetChanged on the UI
	 * thread.
	 */
	private ArrayList<AdsBanner> list = new ArrayList<AdsBanner>();
	private AdsBannerListAdapter adapter;
	/**
	 * Grid position of the last tapped banner, read later by promptDeleteBanner and by both stages
	 * of the delete task.
	 */
	private int selIndex;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_banner_list);

		isTablet = CompatibilityUtil.isTablet(getContext());
		pref = PreferenceManager.getDefaultSharedPreferences(getContext());

		actionbar = getActionBar();
		// The slide menu, add and overflow buttons exist only in this custom bar, so without an
		// action bar none of them are available.
		if (actionbar != null) {
			View actionView = LayoutInflater.from(this).inflate(
					R.layout.actionbar, null);

			View slideMenu = actionView.findViewById(R.id.slide_menu_btn);
			slideMenu.setVisibility(View.VISIBLE);
			slideMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isSlideMenu = true;
					// The offset is 50 dp except on tablets in landscape, where it is 450 dp;
					// slideoutPrepare turns it into pixels.
					int offSet = 50;
					if (isTablet) {
						if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
							offSet = 450;
						} else {
							offSet = 50;
						}
					}
					// The slideout is prepared before the menu activity starts, and the zero
					// transition keeps the default animation from playing over the slide.
					slideoutPrepare(offSet, SLIDE_MENU);
					Intent intent = new Intent(getContext(),
							SlideMenuActivity.class);
					startActivityForResult(intent, SLIDE_MENU);
					overridePendingTransition(0, 0);
				}
			});

			View addBanner = actionView.findViewById(R.id.add_banner_btn);
			addBanner.setVisibility(View.VISIBLE);
			addBanner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A banner returned with RESULT_OK under this request code is appended in
					// onActivityResult.
					startActivityForResult(new Intent(getContext(),
							AdsAddBannerActivity.class), ADD_ADS_BANNER_REQUEST);
				}
			});

			View moreBtn = actionView.findViewById(R.id.overflow_btn);
			moreBtn.setVisibility(View.VISIBLE);
			moreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showMoreOption(v);
				}
			});

			TextView titleView = (TextView) actionView.findViewById(R.id.title);
			titleView.setText(R.string.banners);

			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			actionbar.setCustomView(actionView, lp);
			// Hides the default title, logo and home area so only the custom view is shown.
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayHomeAsUpEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
		}

		cd = new ConnectionDetector(getContext());
		noConnDialog = new AlertDialogManager();

		progressBar = (ProgressBar) findViewById(R.id.progress);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		emptyView = (TextView) findViewById(R.id.empty_msg_view);
		// The adapter is given list itself, and later code mutates that same list in place rather
		// than replacing it.
		adapter = new AdsBannerListAdapter(getContext(),
				R.layout.ads_banner_item, list);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Any tap opens the delete prompt for the banner at that position.
				selIndex = position;
				promptDeleteBanner();
			}
		});

		// Connectivity is checked only here; without it the grid stays empty and a dialog is
		// shown, with no retry from this screen.
		if (cd.isConnectingToInternet()) {
			onLoadingList();
		} else {
			showNoConnection();
		}

		// The ad view is created in code and added to the bottom container, then paused and
		// resumed by onPause and onResume.
		adsView = new BuzzAppAdView(getContext());
		LinearLayout adsContainer = (LinearLayout) findViewById(R.id.bottom_ads_container);
		adsContainer.addView(adsView);
	}

	@SuppressLint("NewApi")
	protected void showMoreOption(View v) {
		// The popup is built once, anchored to the view passed on the first call, and reused on
		// later taps.
		if (morepopup == null) {
			morepopup = new PopupMenu(getContext(), v);
			morepopup
					.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							// Only the ads package item is handled and reported as consumed; any
							// other item returns false.
							boolean isOk = false;
							switch (item.getItemId()) {
							case R.id.menu_ads_package:
								Intent intent = new Intent(getContext(),
										AdsPackageListActivity.class);
								startActivity(intent);
								isOk = true;
								break;
							default:
								break;
							}
							return isOk;
						}
					});
			Menu menu = morepopup.getMenu();
			MenuInflater inflater = morepopup.getMenuInflater();
			inflater.inflate(R.menu.ads_menu, menu);
		}
		morepopup.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When returning from the slide menu the ads were never paused, so resuming is skipped and
		// the flag is reset instead.
		if (!isSlideMenu)
			adsView.resumeAds();
		else
			isSlideMenu = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isSlideMenu)
			adsView.pauseAds();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SLIDE_MENU:
			if (resultCode == Activity.RESULT_OK) {
				// The menu activity returns the chosen item_index, which is passed on to
				// Utility.openScreen.
				int index = data.getExtras().getInt("item_index");
				Utility.openScreen(getContext(), index);
			}
			break;
		case ADD_ADS_BANNER_REQUEST:
			if (resultCode == Activity.RESULT_OK) {
				// The new banner arrives serialised under the banner extra. It is appended without
				// reloading, and updateEmptyView then hides the empty message because the list now
				// has an entry.
				AdsBanner banner = (AdsBanner) data.getExtras()
						.getSerializable("banner");
				list.add(banner);
				adapter.notifyDataSetChanged();
				updateEmptyView();
			}
			break;
		default:
			break;
		}
	}

	protected void slideoutPrepare(int width, int menuId) {
		// Converts dp to pixels for this display; for example, 50 dp at a density of 2.0 gives 100
		// px.
		int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				width, getResources().getDisplayMetrics());
		SlideoutActivity.prepare(getContext(),
				R.id.activity_ads_bannner_list, offset, menuId);
	}

	/**
	 * Returns this typed as the activity, so anonymous listeners and tasks can pass it as a
	 * context.
	 */
	private AdsBannerListActivity getContext() {
		return this;
	}

	public void showMessage(String string) {
		new AlertDialog.Builder(getContext()).setMessage(string)
				.setPositiveButton(R.string.ok, null).create().show();
	}

	private void showNoConnection() {
		noConnDialog.showAlertDialog(getContext(),
				getString(R.string.no_connection_title),
				getString(R.string.no_connection_msg), false);
	}

	private void onLoadingList() {
		// Reloads the whole list. It clears list on the UI thread, downloads and parses into _list
		// in the background, then copies the results into list on the UI thread. The returned
		// string is empty on success or holds a user-facing error message.
		new AsyncTask<Void, Void, String>() {
			List<AdsBanner> _list = new ArrayList<AdsBanner>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Clearing list and notifying the adapter first empties the grid while the
				// progress bar shows.
				_list = new ArrayList<AdsBanner>();
				list.clear();
				adapter.notifyDataSetChanged();
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			protected String doInBackground(Void... params) {
				String result;
				// If no user_id preference is stored, 0 is sent.
				String url = "http://api.example/directory/API/api_list_my_advertisements.php?User_ID="
						+ pref.getInt("user_id", 0);
				HttpCalls request = new HttpCalls();

				try {
					request.onGetExecute(url);
					// extractJson fills _list as a side effect; the returned string only signals
					// errors.
					result = extractJson(request.contents);
				} catch (JSONException e) {
					e.printStackTrace();
					// Each exception type maps to a localised message that onPostExecute shows as
					// a toast.
					result = getString(R.string.json_parsing_error);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					result = getString(R.string.clientprotocol_error);
				} catch (IOException e) {
					e.printStackTrace();
					result = getString(R.string.io_error);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				progressBar.setVisibility(View.GONE);
				// Any parsed banner is treated as success and copied in, whatever result holds.
				if (_list.size() > 0) {
					emptyView.setVisibility(View.GONE);
					for (AdsBanner ab : _list)
						list.add(ab);

					adapter.notifyDataSetChanged();
				} else {
					if (result != null) {
						// An empty result with no banners means the request succeeded with nothing
						// to show. For example, status ok with an empty advertisements array leads
						// here, so the empty view appears with instructions to add a banner.
						if (result.equals("")) {
							updateEmptyView();
							emptyView
									.setText("You don't have any banner, click on + to Add new banner");
						} else {
							Toast.makeText(getContext(), result,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(getContext(), "Something wrong",
								Toast.LENGTH_LONG).show();
					}
				}
			}

			// Any status value returns an empty string, so only an exception gives a non-empty
			// result. A missing status key, for instance, throws and becomes json_parsing_error.
			// Each array element is converted by BuzzUtils.jsonToAdsBanner.
			private String extractJson(String contents) throws JSONException {
				JSONObject json = new JSONObject(contents);
				if (json.getString("status")
						.equalsIgnoreCase("ok")) {
					JSONArray jarr = json
							.getJSONArray("advertisements");
					for (int i = 0; i < jarr.length(); i++) {
						json = jarr.getJSONObject(i);
						AdsBanner banner = BuzzUtils.jsonToAdsBanner(json);
						_list.add(banner);
					}
					return "";
				} else {
					return "";
				}
			}
		}.execute();
	}

	/**
	 * Shows the empty message only when list has no entries, so callers must change list before
	 * calling this.
	 */
	protected void updateEmptyView() {
		if (list.size() == 0)
			emptyView.setVisibility(View.VISIBLE);
		else
			emptyView.setVisibility(View.GONE);
	}

	/**
	 * Builds a preview of the banner at selIndex, with its link, refresh rate and thumbnail,
	 * inside a confirmation dialog; only the delete button starts removal.
	 */
	protected void promptDeleteBanner() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.ads_banner_detail_item, null);
		TextView txtUrl = (TextView) view.findViewById(R.id.txtAdUrl);
		AdsBanner adBanner = list.get(selIndex);
		txtUrl.setText(adBanner.bannerLink);

		TextView txtRefreshRate = (TextView) view.findViewById(R.id.txtRefreshRate);
		// refreshRate is treated as milliseconds, and dividing it by 1000 gives the seconds shown.
		txtRefreshRate.setText("Refresh rate: " + adBanner.refreshRate / 1000
				+ " sec");

		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		BuzzAppImageLoader iLoader = new BuzzAppImageLoader(getContext());
		iLoader.stub_id = R.drawable.album_thumb;
		iLoader.isSample = true;
		iLoader.DisplayImage(adBanner.bannerImageThumb, imageView);

		new AlertDialog.Builder(getContext())
				.setTitle(R.string.delete_banner_dialog_title)
				.setView(view)
				.setPositiveButton(R.string.delete,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								onDeletingBanner();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * Deletes the banner at selIndex on the server. A modal progress dialog covers the screen
	 * until the response arrives, and the local entry is removed only after the server reports ok.
	 */
	private void onDeletingBanner() {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = ProgressDialog.show(getContext(), "",
						getString(R.string.please_wait));
			}

			@Override
			protected String doInBackground(Void... params) {
				String result;
				// selIndex is read here on the background thread and again in onPostExecute.
				String url = "http://api.example/directory/API/api_remove_advertisement_banner.php?Banner_ID="
						+ list.get(selIndex)._ID;
				HttpCalls request = new HttpCalls();

				try {
					request.onGetExecute(url);
					result = extractJson(request.contents);
				} catch (JSONException e) {
					e.printStackTrace();
					result = getString(R.string.json_parsing_error);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					result = getString(R.string.clientprotocol_error);
				} catch (IOException e) {
					e.printStackTrace();
					result = getString(R.string.io_error);
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (pDialog != null)
					pDialog.dismiss();
				// Reset so that the field never refers to a dismissed dialog.
				pDialog = null;
				if (result != null) {
					if (result.equals("")) {
						// Removal happens only after the server accepts it, so a failed request
						// leaves the grid unchanged.
						list.remove(selIndex);
						adapter.notifyDataSetChanged();
						emptyView
								.setText("You don't have any banner, click on + to Add new banner");
						updateEmptyView();
						showMessage("Banner removed successfully");
					} else {
						Toast.makeText(getContext(), result, Toast.LENGTH_LONG)
								.show();
					}
				} else {
					Toast.makeText(getContext(), "Something wrong",
							Toast.LENGTH_LONG).show();
				}
			}

			// Success is a status of ok in any letter case. Otherwise the server's message is
			// returned, or Invalid response when none is given, and it is shown as a toast.
			private String extractJson(String contents) throws JSONException {
				JSONObject json = new JSONObject(contents);
				if (json.getString("status")
						.equalsIgnoreCase("ok")) {
					return "";
				} else {
					return (json.has("message")) ? json
							.getString("message")
							: "Invalid response";
				}
			}
		}.execute();
	}
}
