/*
 * Shows advertisement packages as fragment pages in a ViewPager with a title indicator, plus a
 * bottom ad view that is paused and resumed with the activity. The activity also acts as the
 * purchase listener. A successful payment result starts PurchasePackTask for the package in pack,
 * and the task reports back through onSuccess or onFailure. onSuccess offers a payment link for
 * dollar-priced packages and reloads the first page's list.
 */
package com.mivolia.directory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.korovyansk.android.slideout.SlideoutActivity;
import com.mivolia.directory.adapters.AdsPackagesPageAdapter;
import com.mivolia.directory.customviews.BuzzAppAdView;
import com.mivolia.directory.customviews.TitlePageIndicator;
import com.mivolia.directory.fragment.AdsPackagesListFragment;
import com.mivolia.directory.listeners.OnAdsPackPurchasedListener;
import com.mivolia.directory.models.AdsPackage;
import com.mivolia.directory.util.AlertDialogManager;
import com.mivolia.directory.util.CompatibilityUtil;
import com.mivolia.directory.util.ConnectionDetector;
import com.mivolia.directory.util.PurchasePackTask;
import com.mivolia.directory.util.Utility;

public class AdsPackageListActivity extends BaseActivity implements OnAdsPackPurchasedListener {
	private static final String TAG = AdsPackageListActivity.class.getSimpleName();
	private static final int SLIDE_MENU = 1;
	/**
	 * Request code for the payment activity, checked in onActivityResult.
	 */
	private static final int ADS_PURCHASE_PAYPAL = 1234;

	private boolean isTablet;
	private SharedPreferences pref;

	private AlertDialogManager noConnDialog;
	private ConnectionDetector cd;
	private ActionBar actionbar;
	private AdsPackagesPageAdapter adsAdapter;
	private BuzzAppAdView adsView;

	/**
	 * The package for which the purchase task runs when the payment result arrives.
	 */
	private AdsPackage pack;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads_packages_list);

		isTablet = CompatibilityUtil.isTablet(getContext());
		pref = PreferenceManager.getDefaultSharedPreferences(getContext());

		actionbar = getActionBar();
		if (actionbar != null) {
			View actionView = LayoutInflater.from(this).inflate(
					R.layout.actionbar, null);
			TextView titleView = (TextView) actionView.findViewById(R.id.title);
			titleView.setText(R.string.advertisement_packages);

			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			actionbar.setCustomView(actionView, lp);
			// The home button acts as up and is handled in onOptionsItemSelected as a back press.
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setTitle(R.string.advertisement_packages);
		}

		cd = new ConnectionDetector(getContext());
		noConnDialog = new AlertDialogManager();

		// Uses the support fragment manager from FragmentActivity, so the pages are fragments
		// hosted by this activity.
		adsAdapter = new AdsPackagesPageAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adsAdapter);

		TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles_page_indicator);
		titleIndicator.setViewPager(pager);

		adsView = new BuzzAppAdView(getContext());
		LinearLayout adsContainer = (LinearLayout) findViewById(R.id.bottom_ads_container);
		adsContainer.addView(adsView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		adsView.resumeAds();
	}

	@Override
	protected void onPause() {
		super.onPause();
		adsView.pauseAds();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SLIDE_MENU:
			if (resultCode == Activity.RESULT_OK) {
				int index = data.getExtras().getInt(
						"item_index");
				Utility.openScreen(getContext(), index);
			}
			break;
		case ADS_PURCHASE_PAYPAL:
			if (resultCode == Activity.RESULT_OK) {
				// Purchasing needs a connection; without one, only the no-connection dialog is
				// shown and the payment result is not acted on.
				if (cd.isConnectingToInternet()) {
					// This activity is passed as both the first and third argument; it implements
					// OnAdsPackPurchasedListener, whose callbacks follow below.
					PurchasePackTask purchaseTask = new PurchasePackTask(getContext(), pack, getContext());
					purchaseTask.execute();
				} else {
					showNoConnection();
				}
			}
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up returns to the previous screen, and the call still continues to the superclass.
			onBackPressed();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	protected void slideoutPrepare(int width, int menuId) {
		int offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				width, getResources().getDisplayMetrics());
		// Converts the dp width to pixels and prepares the slideout over this screen's root
		// layout.
		SlideoutActivity.prepare(getContext(),
				R.id.activity_ads_package_list, offset, menuId);
	}

	private AdsPackageListActivity getContext() {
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

	@Override
	public void onSuccess(AdsPackage adsPack, String payLink) {
		// Only prices containing a dollar sign prompt for payment, so $5 shows the dialog while a
		// price without $ does not; the list reloads either way.
		if (adsPack != null && adsPack.price.contains("$")) {
			showSuccessMessage(payLink);
		}
		// Page 0 is cast to AdsPackagesListFragment and its list reloaded so the purchase shows
		// up.
		AdsPackagesListFragment f = (AdsPackagesListFragment) adsAdapter.getItem(0);
		if (f != null)
			f.reloadList();
	}

	@Override
	public void onFailure(AdsPackage adsPack, String msg) {
		// The failure message is shown unchanged in a dialog with an OK button.
		showMessage(msg);
	}

	/**
	 * Pay now opens payLink with ACTION_VIEW in whichever app handles it; later just closes the
	 * dialog.
	 */
	public void showSuccessMessage(final String payLink) {
		new AlertDialog.Builder(getContext())
			.setMessage(R.string.ad_pack_purchased_success_msg)
			.setNegativeButton(R.string.later, null)
			.setPositiveButton(R.string.pay_now, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(payLink));
					startActivity(intent);
				}
			})
			.create()
			.show();
	}
}
