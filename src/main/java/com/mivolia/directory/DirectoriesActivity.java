/*
 * Hosts the directory browser: a custom action bar with slide-menu, login and submit-link buttons,
 * a search view, a package spinner, a mode spinner and one fragment container. On start it fetches
 * the subscription packages on a background task, appends them after a fixed "All" entry, attaches
 * the package listener and shows the latest listing. The mode spinner sets dirListIndex (latest,
 * category drill-down or country drill-down). The selected package, the search query and the
 * back-stack depth then decide which fragment each rebuild puts in the container. The public
 * get*Fragment and get*Directory methods record the category or country that later rebuilds reuse.
 */
package com.mivolia.directory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.korovyansk.android.slideout.SlideoutActivity;
import com.mivolia.directory.adapters.DirectoryPackAdapter;
import com.mivolia.directory.adapters.SubscriptPackAdapter;
import com.mivolia.directory.customviews.BuzzAppAdView;
import com.mivolia.directory.fragment.DirectoryCategoryFragment;
import com.mivolia.directory.fragment.DirectoryCountryFragment;
import com.mivolia.directory.fragment.DirectoryListingFragment;
import com.mivolia.directory.fragment.DirectoryStateListFragment;
import com.mivolia.directory.fragment.DirectorySubCategoryListFragment;
import com.mivolia.directory.models.Countries;
import com.mivolia.directory.models.DirectorySubscriptPackage;
import com.mivolia.directory.models.MainCategory;
import com.mivolia.directory.util.AlertDialogManager;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.CompatibilityUtil;
import com.mivolia.directory.util.ConnectionDetector;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.L;
import com.mivolia.directory.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class DirectoriesActivity extends BaseActivity implements SearchView.OnQueryTextListener {

	/**
	 * Default shared preferences; a stored user_id above zero is treated as logged in wherever the
	 * login state is checked.
	 */
	private SharedPreferences pref;
	/**
	 * Request code for the slide menu activity, also passed to SlideoutActivity.prepare as the
	 * menu id; LOGIN is the request code for the login screen.
	 */
	private static final int SLIDE_MENU = 1;
	private static final int LOGIN = 2;
	View actionView;
	private ActionBar actionbar;
	private ConnectionDetector cd;
	private AlertDialogManager noConnDialog;
	private boolean isTablet;
	private SubscriptPackAdapter packAdapter;
	private DirectoryPackAdapter dirpackAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Backs the package spinner, so a spinner position indexes this list directly; index 0 is the
	 * "All" entry added in onCreate and fetched packages are appended after it.
	 */
	private List<DirectorySubscriptPackage> packList = new ArrayList<DirectorySubscriptPackage>();
	private Spinner packSpinner, directoryspinner;
	// fragments
	DirectorySubCategoryListFragment subCatfragment;
	private MainCategory category;
	private Countries country;
	/**
	 * The first two are set once the sub-category or state list is on the back stack, so
	 * rebuilding that level replaces it instead of pushing another entry. They are cleared on a
	 * mode change and when back returns to the top level. isSlideMenu keeps ads running while the
	 * slide menu is open.
	 */
	private boolean isSubCatAddStack, isStateAddStack, isSlideMenu;
	View slideMenu;
	View loginBtn;
	private SearchView mSearchView;
	/**
	 * Search text: null when the box is empty, an empty string right after the search view expands
	 * or collapses; non-null makes package changes go through getSearchDirectory.
	 */
	private String query;
	private BuzzAppAdView adsView;
	/**
	 * Browse mode from the mode spinner: 0 latest listing, 1 categories, 2 countries.
	 */
	private int dirListIndex = 0;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory);

		pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		isTablet = CompatibilityUtil.isTablet(getContext());

		actionbar = getActionBar();
		if (actionbar != null) {
			actionView = LayoutInflater.from(this).inflate(
					R.layout.actionbar, null);
			slideMenu = actionView.findViewById(R.id.slide_menu_btn);
			loginBtn = actionView.findViewById(R.id.login_btn);

			// A missing user_id reads as 0 and shows the login button instead of the slide menu
			// button.
			if (pref.getInt("user_id", 0) > 0) {
				slideMenu.setVisibility(View.VISIBLE);
				loginBtn.setVisibility(View.GONE);
			} else {
				slideMenu.setVisibility(View.GONE);
				loginBtn.setVisibility(View.VISIBLE);
			}

			slideMenu.setOnClickListener(new View.OnClickListener() {
				@SuppressLint("NewApi")
				public void onClick(View v) {
					// Marks the slide menu as opening so onPause leaves the ads running and the
					// next onResume clears the flag instead of resuming them.
					isSlideMenu = true;
					// tablets in landscape use a wider slide offset
					int offSet = 50;
					if (isTablet) {
						if (DirectoriesActivity.this.getResources()
								.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
							offSet = 450;
						else
							offSet = 50;
					}
					// Offsets are in dp and are converted to pixels by slideoutPrepare before the
					// slide-out is prepared.
					slideoutPrepare(offSet, SLIDE_MENU);
					Intent intent = new Intent(getContext(),
							SlideMenuActivity.class);
					startActivityForResult(intent, SLIDE_MENU);
					// Passing 0 for both animations suppresses the default activity transition,
					// leaving the slide-out prepared above as the visible effect.
					overridePendingTransition(0, 0);
				}

			});

			TextView title = (TextView) actionView.findViewById(R.id.title);
			title.setText(R.string.directories);

			View submitDirLinkBtn = actionView
					.findViewById(R.id.submit_dir_link_btn);
			submitDirLinkBtn.setVisibility(View.VISIBLE);
			submitDirLinkBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(),
							DirectorySubmitLinkActivity.class);
					startActivity(intent);

				}
			});

			loginBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					// The result comes back through onActivityResult under LOGIN, which refreshes
					// the two buttons.
					startActivityForResult(intent, LOGIN);
				}
			});

			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			actionbar.setCustomView(actionView, lp);
			actionbar.setDisplayShowCustomEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setDisplayUseLogoEnabled(false);
			actionbar.setDisplayHomeAsUpEnabled(false);
			actionbar.setDisplayShowHomeEnabled(false);
		}
		// add All id
		DirectorySubscriptPackage sp = new DirectorySubscriptPackage();
		// With this single entry the package spinner has a selection before the fetch finishes, so
		// every mode method can read a package ID (here -1) from position 0.
		sp.ID = "-1";
		sp.name = "All";
		packList.add(sp);

		packAdapter = new SubscriptPackAdapter(getContext(),
				R.layout.spinner_item_view, packList);

		packSpinner = (Spinner) findViewById(R.id.packager_select);
		packSpinner.setAdapter(packAdapter);

		// Labels come from R.array.dirsel; their order must match the mode numbers handled by the
		// listener below.
		String[] dir = this.getResources().getStringArray(R.array.dirsel);
		ArrayList<String> directorysel = new ArrayList<String>(
				Arrays.asList(dir));

		dirpackAdapter = new DirectoryPackAdapter(getContext(),
				R.layout.spinner_item_view, directorysel);

		directoryspinner = (Spinner) findViewById(R.id.directory_select);
		directoryspinner.setAdapter(dirpackAdapter);
		directoryspinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions follow R.array.dirsel, and any position above 2 is ignored.
						// Modes 1 and 2 open the top-level list with id "0", which is not added to
						// the back stack. The drill-down of the mode left behind is dropped.
						getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
						isSubCatAddStack = false;
						isStateAddStack = false;
						switch (directoryspinner.getSelectedItemPosition()) {
						case 0:
							dirListIndex = 0;
							getLatestDirectory();
							break;

						case 1:
							dirListIndex = 1;
							getCategoryFragment("0");
							break;

						case 2:
							dirListIndex = 2;
							getCountryFragment("0");
							break;

						default:
							break;
						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		cd = new ConnectionDetector(getContext());
		noConnDialog = new AlertDialogManager();

		// Only the successful fetch attaches the package listener and loads the latest listing;
		// offline, the spinner keeps just the "All" entry.
		if (cd.isConnectingToInternet()) {
			getPackageList();
		} else
			showNoConnection();

		// The ad view is added in code to the bottom container and paused and resumed in onPause
		// and onResume.
		adsView = new BuzzAppAdView(getContext());
		LinearLayout adsContainer = (LinearLayout) findViewById(R.id.bottom_ads_container);
		adsContainer.addView(adsView);
	}

	/**
	 * Called from onResume for logged-in users. A "bad timestamp" status in QBService.STATUS shows
	 * the bad-time message through Utility.showErrorExit; otherwise QBSessionService is started
	 * unless its isRunning flag is set.
	 */
	private void initServices() {

		if (QBService.STATUS.equals("bad timestamp")) {
			Utility.showErrorExit(getContext(),
					getString(R.string.bad_time_message));
		} else {
			if (!QBSessionService.isRunning) {
				Intent intent = new Intent(getContext(), QBSessionService.class);
				startService(intent);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// init the QB session
		if (pref.getInt("user_id", 0) <= 0) {
			Log.e("", "on resume  not login ");
			slideMenu.setVisibility(View.GONE);
			loginBtn.setVisibility(View.VISIBLE);
		} else {
			Log.e("", "on resume  login ");
			slideMenu.setVisibility(View.VISIBLE);
			loginBtn.setVisibility(View.GONE);
			initServices();
		}

		// resume the ad if not from slide menu
		if (!isSlideMenu)
			adsView.resumeAds();
		else
			isSlideMenu = false;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Ads keep running while the slide menu covers this screen; onResume then skips resuming
		// them and clears isSlideMenu.
		if (!isSlideMenu)
			adsView.pauseAds();

	}

	@Override
	@SuppressLint("NewApi")
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.directory_menu, menu);

		// Getting the 'search view' from the menu
		MenuItem searchItem = menu.findItem(R.id.search);
		// mSearchView must be assigned before setupSearchView, which configures it.
		mSearchView = (SearchView) searchItem.getActionView();

		setupSearchView(searchItem);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// In the latest-listing mode nothing is pushed on the back stack, so back goes straight to
		// the default behaviour.
		if (dirListIndex == 0) {
			super.onBackPressed();
		} else {
			FragmentManager fm = getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0) {
				super.onBackPressed();
			} else {
				// Popping the last entry returns to the top-level list, so the push-once flags are
				// cleared and the next drill-down is pushed again.
				if (fm.getBackStackEntryCount() == 1) {
					isSubCatAddStack = false;
					isStateAddStack = false;
				}
				fm.popBackStack();
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case SLIDE_MENU:
			if (resultCode == RESULT_OK) {
				// The slide menu returns the chosen entry as item_index, which is handed to
				// Utility.openScreen.
				int index = data.getExtras().getInt("item_index");
				Utility.openScreen(getContext(), index);
			}
			break;

		case LOGIN:
			if (resultCode == RESULT_OK) {

				// Same visibility rule as onCreate and onResume, applied at once after a
				// successful login.
				if (pref.getInt("user_id", 0) > 0) {
					slideMenu.setVisibility(View.VISIBLE);
					loginBtn.setVisibility(View.GONE);
				} else {
					slideMenu.setVisibility(View.GONE);
					loginBtn.setVisibility(View.VISIBLE);
				}

			}

			break;

		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Utility.hideKeyboard(getContext());
		// The submitted text is stored before rebuilding so getSearchDirectory and the fragments
		// it creates use it.
		this.query = query;
		getSearchDirectory();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// An empty box sets query to null so package changes rebuild the plain list; typed text is
		// kept even before submit, so a package change then searches with it.
		if (newText.length() > 0)
			query = newText;
		else
			query = null;
		return true;
	}

	@SuppressLint("NewApi")
	private void setupSearchView(MenuItem searchItem) {

		// isAlwaysExpanded returns true here, so the collapse flags are only applied when a
		// subclass overrides it.
		if (isAlwaysExpanded()) {
			mSearchView.setIconifiedByDefault(false);
		} else {
			searchItem
					.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW
							| MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		if (searchManager != null) {
			List<SearchableInfo> searchables = searchManager
					.getSearchablesInGlobalSearch();

			// Try to use the "applications" global search provider
			SearchableInfo info = searchManager.getSearchableInfo(this
					.getComponentName());
			for (SearchableInfo inf : searchables) {
				if (inf.getSuggestAuthority() != null
						&& inf.getSuggestAuthority().startsWith("applications")) {
					info = inf;
				}
			}
			mSearchView.setSearchableInfo(info);
		}

		mSearchView.setOnQueryTextListener(this);

		searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Expanding sets query to an empty string rather than null, so while the box is
				// open package changes go through getSearchDirectory.
				query = "";
				return true; // Return true to expand action view
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// reload the listing without a query when collapsed
				query = "";
				// Rebuilds with the empty query so a filtered result is replaced by the unfiltered
				// one.
				getSearchDirectory();
				return true; // Return true to collapse action view
			}
		});
	}

	protected boolean isAlwaysExpanded() {
		// override and return false to show the search view collapsed
		return true;
	}

	protected void slideoutPrepare(int offset, int menuId) {
		Resources r = getResources();
		// For example, 450 dp on a screen with density 2.0 becomes 900 px; the cast drops any
		// fraction.
		offset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				offset, r.getDisplayMetrics());
		SlideoutActivity.prepare(getContext(),
				R.id.activity_directory, offset, menuId);
	}

	private void showNoConnection() {
		noConnDialog.showAlertDialog(getContext(),
				getString(R.string.no_connection_title),
				getString(R.string.no_connection_msg), false);

	}

	/**
	 * Gives the anonymous listeners and the background task a typed reference to this activity.
	 */
	private DirectoriesActivity getContext() {
		return DirectoriesActivity.this;
	}

	/**
	 * Reuses the no-connection dialog manager with an empty title to show server or parsing
	 * messages.
	 */
	private void showMessage(String msg) {
		noConnDialog.showAlertDialog(getContext(), "", msg, false);
	}

	private void getPackageList() {

		new AsyncTask<Void, Void, String>() {
			// Filled on the background thread by extractJson and only copied into packList in
			// onPostExecute on the main thread.
			private List<DirectorySubscriptPackage> parsed = new ArrayList<DirectorySubscriptPackage>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = ProgressDialog.show(getContext(), "",
						getString(R.string.please_wait));

			}

			@Override
			protected String doInBackground(Void... params) {

				String url = "http://directory-api.example/directory/API/api_list_directory_packages.php";
				String msg = "";
				HttpCalls request = new HttpCalls();

				try {
					request.onGetExecute(url);
					// request.contents holds the response body after onGetExecute. Each exception
					// is mapped to a localized string, so onPostExecute gets an empty string on
					// success and a message on failure.
					msg = extractJson(request.contents);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					msg = getString(R.string.clientprotocol_error);
				} catch (IOException e) {
					e.printStackTrace();
					msg = getString(R.string.io_error);
				} catch (JSONException e) {
					e.printStackTrace();
					msg = getString(R.string.json_parsing_error);
				}

				return msg;
			}

			private String extractJson(String res) throws JSONException {
				L.e(res);

				JSONObject json = new JSONObject(res);
				// getString throws JSONException when status is missing, which doInBackground
				// turns into the parsing error message.
				String status = json.getString("status");

				if (status.equalsIgnoreCase("ok")) {
					JSONArray jarr = json.getJSONArray("packages");
					for (int i = 0; i < jarr.length(); i++) {

						// Collected on the background thread. packList takes them in
						// onPostExecute, where the adapter is notified.
						parsed.add(BuzzUtils.jsonToSubscriptPackage(jarr
								.getJSONObject(i)));
					}
					return "";
				} else {
					// A non-ok status yields the server's message, or "Invalid json" when none is
					// given; either is non-empty and so counts as failure.
					return json.has("message") ? json.getString("message")
							: "Invalid json";
				}

			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// The dialog field is cleared after dismissing so a later task starts from null.
				if (progressDialog != null)
					progressDialog.dismiss();
				progressDialog = null;

				// An empty result means extractJson succeeded; anything else is shown as a message
				// and the package listener is never attached.
				if (result.isEmpty()) {
					// load the list
					packList.addAll(parsed);
					packAdapter.notifyDataSetChanged();
					// The listener is attached only after the packages are in, so package changes
					// before that trigger no rebuild.
					packSpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent,
										View view, int position, long id) {
									// Any non-null query, including the empty one set on expand,
									// rebuilds through the search path.
									if (query != null) {
										getSearchDirectory();
									} else {
										if (dirListIndex == 0) {
											getLatestDirectory();
										} else {
											FragmentManager fm = getSupportFragmentManager();
											// category and country must already be set by the
											// drill-down here. Depth 1 rebuilds the sub-category
											// or state list for the new pack, and depth 2 rebuilds
											// the listing. Depth 0 rebuilds the top-level list, or
											// the listing of a top-level leaf shown there.
											if (fm.getBackStackEntryCount() == 0) {
												boolean leaf = fm.findFragmentById(R.id.fragment_container) instanceof DirectoryListingFragment;
												if (dirListIndex == 1 && leaf)
													getCategoryDirectory(category);
												else if (dirListIndex == 1)
													getCategoryFragment("0");
												else if (leaf)
													getCountryDirectory(country);
												else
													getCountryFragment("0");
											} else if (fm.getBackStackEntryCount() == 1) {
												// get the category
												if (dirListIndex == 1) {
													// An ID with a dot, for example "12.3", is cut to
													// "12" and hasSubCategory set, so the sub-category
													// list is rebuilt for the part before the dot.
													if (category.ID
															.contains(".")) {
														category.ID = category.ID
																.substring(
																		0,
																		category.ID
																				.indexOf("."));
														category.hasSubCategory = true;
													}

													getSubCategoryFragment(category);

												} else if (dirListIndex == 2) {
													// Same trimming for countries: "7.2" becomes "7" and
													// hasLocation is set before the state list is
													// rebuilt.
													if (country.ID
															.contains(".")) {
														country.ID = country.ID
																.substring(
																		0,
																		country.ID
																				.indexOf("."));
														country.hasLocation = true;
													}
													getStateFragment(country);
												}
											} else if (fm
													.getBackStackEntryCount() == 2) {
												if (dirListIndex == 1) {
													getCategoryDirectory(category);
												} else if (dirListIndex == 2) {
													getCountryDirectory(country);
												}
											}
										}
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {
								}

							});

					// Runs whatever the mode spinner shows, so the first view after loading is the
					// latest listing.
					getLatestDirectory();

				} else
					showMessage(result);

			}

		}.execute();
	}

	private void getLatestDirectory() {
		// The package ID comes from the current spinner position; it is -1 while "All" is
		// selected.
		String id = packList.get(packSpinner.getSelectedItemPosition()).ID;
		Fragment fragment = DirectoryListingFragment.getInstance(id);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// Replaced without a back-stack entry, matching onBackPressed, which treats mode 0 as
		// having no stack.
		trans.replace(R.id.fragment_container, fragment);
		trans.commit();

	}

	private void getSearchDirectory() {
		String id = packList.get(packSpinner.getSelectedItemPosition()).ID;

		Fragment fragment;
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();

		switch (dirListIndex) {
		case 0:
			fragment = DirectoryListingFragment.getInstance(id, query);
			trans.replace(R.id.fragment_container, fragment);
			break;
		case 1:
			// At depth 0 in modes 1 and 2 no branch adds anything and an empty transaction is
			// committed, so the search applies once the user has drilled down.
			if (manager.getBackStackEntryCount() == 1) {
				if (category.ID.contains(".")) {
					category.ID = category.ID.substring(0,
							category.ID.indexOf("."));
					category.hasSubCategory = true;
				}

				// getSubCategoryFragment commits its own transaction and passes the current query,
				// leaving trans here empty.
				getSubCategoryFragment(category);

			} else if (manager.getBackStackEntryCount() == 2) {
				fragment = DirectoryListingFragment
						.getInstance(id, category, query);
				trans.replace(R.id.fragment_container, fragment);
			}

			break;
		case 2:
			if (manager.getBackStackEntryCount() == 1) {
				if (country.ID.contains(".")) {
					country.ID = country.ID.substring(0, country.ID.indexOf("."));
					country.hasLocation = true;
				}

				// getStateFragment likewise commits separately with the current query.
				getStateFragment(country);

			} else if (manager.getBackStackEntryCount() == 2) {
				fragment = DirectoryListingFragment.getInstance(id, country,
						query);
				trans.replace(R.id.fragment_container, fragment);
			}
			break;

		}

		trans.commit();
	}

	public void getCountryFragment(String id) {
		String packagID = packList.get(packSpinner.getSelectedItemPosition()).ID;
		Fragment fragment = DirectoryCountryFragment.getInstance(packagID, id);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// ID "0" is the top-level country list and is not stacked; any other ID pushes a state
		// list entry.
		if (id.equals("0")) {
			trans.replace(R.id.fragment_container, fragment, "country");
		} else {
			trans.replace(R.id.fragment_container, fragment,
					"country_state_list");
			trans.addToBackStack("country_state_list");
		}
		// Retaining the instance keeps the fragment object across configuration changes such as
		// rotation.
		fragment.setRetainInstance(true);
		trans.commit();
	}

	public void getStateFragment(Countries country) {
		this.country = country;
		String packageID = packList.get(packSpinner.getSelectedItemPosition()).ID;
		Fragment fragment = DirectoryStateListFragment.getInstance(packageID,
				country, query);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(R.id.fragment_container, fragment, "country_state");
		// Pushed only the first time since the flag was cleared, so repeated rebuilds at depth 1
		// replace the entry in place.
		if (!isStateAddStack) {
			isStateAddStack = true;
			trans.addToBackStack("country_state");
		}
		fragment.setRetainInstance(true);
		trans.commit();
	}

	public void getCountryDirectory(Countries country) {
		this.country = country;
		String id = packList.get(packSpinner.getSelectedItemPosition()).ID;
		Fragment fragment = DirectoryListingFragment.getInstance(id, country);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(R.id.fragment_container, fragment, "directory");
		// Pushed only from depth 1, giving depth 2; from depth 0 (a top-level leaf) or depth 2 the
		// listing just replaces the current fragment.
		if (manager.getBackStackEntryCount() == 1)
			trans.addToBackStack("directory");

		trans.commit();
	}

	public void getCategoryFragment(String id) {
		String packageID = packList.get(packSpinner.getSelectedItemPosition()).ID;
		Fragment fragment = DirectoryCategoryFragment.getInstance(packageID, id);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		// ID "0" is the top-level category list and is not stacked; any other ID pushes a
		// sub-category entry.
		if (id.equals("0")) {
			trans.replace(R.id.fragment_container, fragment, "categories");
		} else {
			trans.replace(R.id.fragment_container, fragment, "subcategory");
			trans.addToBackStack("subcategory");
		}
		fragment.setRetainInstance(true);
		trans.commit();
	}

	public void getSubCategoryFragment(MainCategory category) {
		this.category = category;
		String packagID = packList.get(packSpinner.getSelectedItemPosition()).ID;
		// The current query is passed in, so the sub-category list reflects an active search.
		subCatfragment = DirectorySubCategoryListFragment.getInstance(packagID,
				category, query);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(R.id.fragment_container, subCatfragment, "subcategory");
		if (!isSubCatAddStack) {
			isSubCatAddStack = true;
			trans.addToBackStack("subcategory");
		}
		subCatfragment.setRetainInstance(true);
		trans.commit();
	}

	public void getCategoryDirectory(MainCategory category) {
		this.category = category;
		String id = packList.get(packSpinner.getSelectedItemPosition()).ID;
		Fragment fragment = DirectoryListingFragment.getInstance(id, category);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction trans = manager.beginTransaction();
		trans.replace(R.id.fragment_container, fragment, "directory");
		// Same depth rule as getCountryDirectory: only a call at depth 1 adds the listing entry.
		if (manager.getBackStackEntryCount() == 1)
			trans.addToBackStack("directory");

		trans.commit();

	}

}
