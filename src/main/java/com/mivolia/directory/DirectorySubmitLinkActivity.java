/*
 * Collects a directory link submission and hands it to a background submit task. The submission
 * holds a category, sub-category, location, title, URL, description, submitter name and email, an
 * optional image, and a paid or free package. onCreate seeds each spinner with an ID "0"
 * placeholder at index 0. getDefaultData then fetches categories, locations and packages in one
 * request and, on success, fills the spinners, attaches selection listeners and builds the package
 * radio rows. Picking a category or location starts CategoryListTask or CountrySync, which refill
 * the sub-category or sub-location spinner, and the submit button runs onValidFields to build the
 * directory field before onSubmitingLink.
 */
package com.mivolia.directory;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolia.directory.adapters.DirCategorySpinnerAdapter;
import com.mivolia.directory.adapters.DirCountriesSpinnerAdapter;
import com.mivolia.directory.adapters.DirStatesSpinnerAdapter;
import com.mivolia.directory.listeners.OnSubmitDirectoryLinkListener;
import com.mivolia.directory.models.Countries;
import com.mivolia.directory.models.Directories;
import com.mivolia.directory.models.DirectorySubscriptPackage;
import com.mivolia.directory.models.MainCategory;
import com.mivolia.directory.util.AlertDialogManager;
import com.mivolia.directory.util.BuzzUtils;
import com.mivolia.directory.util.ConnectionDetector;
import com.mivolia.directory.util.DirectorySumitLinkTask;
import com.mivolia.directory.util.HttpCalls;
import com.mivolia.directory.util.Utility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectorySubmitLinkActivity extends BaseActivity implements 
		OnSubmitDirectoryLinkListener {

	/**
	 * Request codes for the camera and gallery results handled in onActivityResult.
	 */
	protected static final int CAPTURE_IMAGE = 1001;
	protected static final int BROWSE_IMAGE = 1002;

	private ActionBar actionBar;

	/**
	 * Filled by getDefaultData's parser with no placeholder; choosePackID indexes into it, and its
	 * order matches the order of rows added to packageContainer.
	 */
	private List<DirectorySubscriptPackage> subPackList = new ArrayList<DirectorySubscriptPackage>();
	/**
	 * Each of these four lists holds a placeholder with ID "0" at index 0 once onCreate has run,
	 * so spinner position N maps straight to list index N and position 0 means nothing chosen.
	 */
	private List<Countries> countryList = new ArrayList<Countries>();
	private List<Countries> stateList = new ArrayList<Countries>();
	private List<MainCategory> mainCatList = new ArrayList<MainCategory>();
	private List<MainCategory> subCatList = new ArrayList<MainCategory>();
	private DirCountriesSpinnerAdapter countryAdapter;
	private DirCategorySpinnerAdapter categoryAdapter;
	private DirCategorySpinnerAdapter subCatAdapter;
	private Spinner countrySpinner;
	private Spinner categorySpinner;
	private Spinner subCategorySpinner;
	private DirStatesSpinnerAdapter stateAdapter;
	private Spinner stateSpinner;
	private EditText titleView;
	private EditText descView;
	private EditText urlView;
	private EditText nameView;
	private EditText emailView;
	private LinearLayout packageContainer;

	private String[] choosePhotoOpt;
	private Uri captureUri;
	private String selectedImagePath;
	private boolean isPhoto;
	private ImageView imageView;
	/**
	 * Replaced by every onValidFields call, passing or failing, and read afterwards by
	 * onSubmitingLink and onSubmittedLink.
	 */
	private Directories directory;
	private ProgressDialog pDialog;
	/**
	 * Each of these two is non-null only while its load runs; the get methods use that to ignore
	 * new requests until the running task clears the field.
	 */
	private CountrySync countrySync;
	private CategoryListTask categoryListTask;
	/**
	 * Index into subPackList of the checked package; stays 0, the row checked when rows are built,
	 * until a row is clicked.
	 */
	private int choosePackID;
	private ConnectionDetector cd;
	private AlertDialogManager noConnDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_directory_submit_link);
		// the camera app may outlive this instance; its output file comes back through the state
		if (savedInstanceState != null)
			captureUri = savedInstanceState.getParcelable("captureUri");

		actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(getString(R.string.submit_link));
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}

		ScrollView sv = (ScrollView) findViewById(R.id.bg_logo_scroll_container);
		sv.setEnabled(false);

		// onValidFields rejects category position 0, so this placeholder can never be submitted as
		// a category.
		MainCategory mainCat = new MainCategory();
		mainCat.ID = "0";
		mainCat.title = "Select Category";
		mainCatList.add(mainCat);

		categoryAdapter = new DirCategorySpinnerAdapter(getContext(),
				R.layout.spinner_item_view, mainCatList);
		categorySpinner = (Spinner) findViewById(R.id.select_category);
		categorySpinner.setAdapter(categoryAdapter);

		MainCategory subCat = new MainCategory();
		subCat.ID = "0";
		subCat.title = "Select Sub-Category";
		subCatList.add(subCat);

		subCatAdapter = new DirCategorySpinnerAdapter(getContext(),
				R.layout.spinner_item_view, subCatList);
		subCategorySpinner = (Spinner) findViewById(R.id.select_subcategory);
		subCategorySpinner.setAdapter(subCatAdapter);

		Countries country = new Countries();
		country.ID = "0";
		country.countryName = "Select Location";
		countryList.add(country);

		countryAdapter = new DirCountriesSpinnerAdapter(getContext(),
				R.layout.spinner_item_view, countryList);
		countrySpinner = (Spinner) findViewById(R.id.select_country);
		countrySpinner.setAdapter(countryAdapter);

		Countries state = new Countries();
		state.ID = "0";
		state.countryName = "Select Sub Location";
		stateList.add(state);

		stateAdapter = new DirStatesSpinnerAdapter(getContext(),
				R.layout.spinner_item_view, stateList);
		stateSpinner = (Spinner) findViewById(R.id.select_state);
		stateSpinner.setAdapter(stateAdapter);

		titleView = (EditText) findViewById(R.id.title);
		urlView = (EditText) findViewById(R.id.link_url);
		descView = (EditText) findViewById(R.id.description);
		nameView = (EditText) findViewById(R.id.nameEdit);
		emailView = (EditText) findViewById(R.id.emailEdit);
		packageContainer = (LinearLayout) findViewById(R.id.packageContainer);
		imageView = (ImageView) findViewById(R.id.imageView);

		findViewById(R.id.dir_image_browse_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promptPhoto();
					}
				});

		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onValidFields()) {
					onSubmitingLink();
				}
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cd = new ConnectionDetector(getContext());
		noConnDialog = new AlertDialogManager();

		// Without a connection nothing is loaded, so the spinners keep only their placeholders and
		// no package rows are built.
		if (cd.isConnectingToInternet()) {
			getDefaultData();
		} else {
			showNoConnection();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// For a camera result the file is the one whose URI was kept when the camera was opened;
		// notifyChange tells observers of that URI that it now has content.
		if (requestCode == CAPTURE_IMAGE && resultCode == RESULT_OK) {
			getContentResolver().notifyChange(captureUri, null);
			selectedImagePath = captureUri.getPath();
			isPhoto = true;
			showPreviewImage();
		} else if (requestCode == BROWSE_IMAGE && resultCode == RESULT_OK) {
			isPhoto = true;
			// The gallery result carries the chosen file's path in the "path" extra.
			selectedImagePath = data.getExtras().getString("path");
			showPreviewImage();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so a camera result can still be read after the
		// activity is recreated.
		outState.putParcelable("captureUri", captureUri);
	}

	private void showPreviewImage() {
		try {
			// This first decode loads the image at full size only to measure it. Example: a
			// 1200x800 photo fails the 1500 check but passes the 1000 check, so it is decoded
			// again with inSampleSize 4, roughly 300x200.
			Bitmap bmp = BitmapFactory.decodeFile(selectedImagePath);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (bmp.getWidth() > 1500 || bmp.getHeight() > 1500) {
				opts.inSampleSize = 6;
			} else if (bmp.getWidth() > 1000 || bmp.getHeight() > 1000) {
				opts.inSampleSize = 4;
			} else if (bmp.getWidth() > 500 || bmp.getHeight() > 500) {
				opts.inSampleSize = 2;
			}

			// The copy is a mutable ARGB_8888 bitmap. If the file can't be decoded, decodeFile
			// returns null, the exception that follows is caught, and the preview stays as it was.
			bmp = BitmapFactory.decodeFile(selectedImagePath, opts).copy(
					Bitmap.Config.ARGB_8888, true);
			imageView.setImageBitmap(bmp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Call only after onValidFields returned true, since it passes the directory that method just
	 * built.
	 */
	protected void onSubmitingLink() {
		DirectorySumitLinkTask submitTask = new DirectorySumitLinkTask(
				getContext(), directory, getContext());
		submitTask.execute();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure, focusing and marking that
	 * field or showing an alert for the category. Only when every check passes are category,
	 * location, package and image filled in and true returned.
	 */
	protected boolean onValidFields() {
		boolean valid = false;
		directory = new Directories();
		directory.description = descView.getText().toString().trim();
		directory.email = emailView.getText().toString().trim();
		directory.title = titleView.getText().toString().trim();
		directory.url = urlView.getText().toString().trim();
		directory.name = nameView.getText().toString().trim();
		if (categorySpinner.getSelectedItemPosition() == 0) {
			showMessage("Please select category");
		} else if (directory.title.isEmpty()) {
			titleView.requestFocus();
			titleView.setError("Please enter Title");
		} else if (directory.url.isEmpty()) {
			urlView.requestFocus();
			urlView.setError("Please enter site URL link");
		} else if (directory.name.isEmpty()) {
			nameView.requestFocus();
			nameView.setError("Please enter your full name");
		} else if (directory.email.isEmpty()) {
			emailView.requestFocus();
			emailView.setError("Please enter email address");
		} else if (!Utility.isValidEmail(directory.email)) {
			emailView.requestFocus();
			emailView.setError("Invalid email address");
		} else {
			// The most specific choice wins: a sub-category over its category. Example: category
			// position 2 with sub-category position 1 sends subCatList[1].ID.
			if (subCategorySpinner.getSelectedItemPosition() > 0) {
				directory.link_category = subCatList.get(subCategorySpinner
						.getSelectedItemPosition()).ID;
			} else {
				directory.link_category = mainCatList.get(
						categorySpinner.getSelectedItemPosition()).ID;
			}

			// Likewise a sub-location over its location; with neither chosen, an empty location is
			// sent.
			if (stateSpinner.getSelectedItemPosition() > 0) {
				directory.location = stateList.get(
						stateSpinner.getSelectedItemPosition()).ID;
			} else if (countrySpinner.getSelectedItemPosition() > 0) {
				directory.location = countryList.get(
						countrySpinner.getSelectedItemPosition()).ID;
			} else {
				directory.location = "";
			}

			directory.subPack = subPackList.get(choosePackID);
			// When no photo is set, an empty images value is sent even if an older path is still
			// stored.
			if (isPhoto) {
				directory.images = selectedImagePath;
			} else {
				directory.images = "";
			}
			valid = true;
		}

		return valid;
	}

	/**
	 * One request loads categories, locations and packages. The background step returns "" on
	 * success or an error text, and onPostExecute chooses between filling the form and showing
	 * that text.
	 */
	private void getDefaultData() {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			// parsed off the UI thread; the spinners' lists take them in onPostExecute
			private List<MainCategory> categories = new ArrayList<MainCategory>();
			private List<Countries> locations = new ArrayList<Countries>();

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pDialog = ProgressDialog.show(getContext(), "",
						getString(R.string.please_wait));
			}

			@Override
			protected String doInBackground(Void... params) {
				HttpCalls request = new HttpCalls();
				String msg = "";
				try {
					String url = "http://links-hub.example/directory/API/api_list_directory_main_cat_loc_pack_data.php";
					request.onGetExecute(url);
					msg = parseJson(request.contents);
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

			private String parseJson(String contents) throws JSONException {
				JSONObject json = new JSONObject(contents);
				// Rows with ID "0" are dropped so they don't duplicate the placeholders; packages
				// go straight into subPackList.
				if (json.getString("status").equalsIgnoreCase("ok")) {
					JSONArray catArr = json.getJSONArray("categories");
					for (int i = 0; i < catArr.length(); i++) {
						MainCategory mainCat = BuzzUtils
								.jsonToDirectoryCategory(catArr.getJSONObject(i));
						if (!mainCat.ID.equals("0")) {
							categories.add(mainCat);
						}
					}

					JSONArray locArr = json.getJSONArray("location");
					for (int i = 0; i < locArr.length(); i++) {
						Countries c = BuzzUtils
								.jsonToDirectoryCountry(locArr.getJSONObject(i));
						if (!c.ID.equals("0")) {
							locations.add(c);
						}
					}

					JSONArray packArr = json.getJSONArray("packages");
					for (int i = 0; i < packArr.length(); i++) {
						subPackList.add(BuzzUtils
								.jsonToSubscriptPackage(packArr.getJSONObject(i)));
					}
				} else {
					// When the status is not "ok", the server's message is returned if present,
					// otherwise "Invalid response".
					if (json.getString("status").equalsIgnoreCase("ok")
							|| json.has("message")) {
						return json.getString("message");
					} else {
						return "Invalid response";
					}
				}
				return "";
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);

				if (pDialog != null) {
					pDialog.dismiss();
				}
				pDialog = null;

				// Listeners are attached only after the lists are filled, so each selection
				// indexes loaded data.
				if (result != null && result.isEmpty()) {
					mainCatList.addAll(categories);
					countryList.addAll(locations);
					countryAdapter.notifyDataSetChanged();
					countrySpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {

									// Each selection loads sub-locations for the chosen row's ID,
									// which is "0" for the placeholder.
									if (cd.isConnectingToInternet()) {
										getStateListByCountry(countryList
												.get(position).ID);
									} else {
										showNoConnection();
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});

					categoryAdapter.notifyDataSetChanged();
					categorySpinner
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(
										AdapterView<?> parent, View view,
										int position, long id) {

									// Each selection loads sub-categories for the chosen row's ID,
									// "0" for the placeholder.
									if (cd.isConnectingToInternet()) {
										getSubCategory(mainCatList
												.get(position).ID);
									} else {
										showNoConnection();
									}
								}

								@Override
								public void onNothingSelected(
										AdapterView<?> parent) {

								}
							});

					LayoutInflater inflator = getLayoutInflater();
					for (int i = 0; i < subPackList.size(); i++) {

						final DirectorySubscriptPackage sPack = subPackList
								.get(i);

						View view = inflator.inflate(
								R.layout.submit_package_list_item, null);
						// Each row's view ID is its package ID, which the click handler uses to
						// find rows again.
						view.setId(Integer.parseInt(sPack.ID));

						RadioButton tv = (RadioButton) view
								.findViewById(R.id.packItemTitle);
						tv.setText(sPack.name + ", Price: " + sPack.price);
						tv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The radio buttons are kept exclusive by this loop. It walks
								// every row in list order, checks the one whose ID equals the
								// clicked button's parent ID and records that index in
								// choosePackID. Example: with packages of IDs 3 and 7, clicking
								// the second row checks it, unchecks the first and sets
								// choosePackID to 1.
								for (int i = 0; i < subPackList
										.size(); i++) {
									View childView = packageContainer
											.getChildAt(i);

									DirectorySubscriptPackage sPack = subPackList
											.get(i);
									int viewId = Integer.parseInt(sPack.ID);
									View active = childView.findViewById(viewId);
									RadioButton tv = (RadioButton) active
											.findViewById(R.id.packItemTitle);

									if (active.getId() == ((LinearLayout) v
											.getParent()).getId()) {
										tv.setChecked(true);
										choosePackID = i;
									} else {
										tv.setChecked(false);
									}
								}
							}
						});

						// The first package starts checked, matching choosePackID's default of 0.
						if (i == 0) {
							tv.setChecked(true);
						}

						TextView tvDesc = (TextView) view
								.findViewById(R.id.packDesc);
						tvDesc.setText(sPack.description);

						packageContainer.addView(view);
					}
				} else {
					// On any load error the message is shown and the form keeps only its
					// placeholders.
					showMessage(result);
				}
			}
		};

		task.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home goes up to this activity's parent within the same task.
			NavUtils.navigateUpFromSameTask(this);
			res = true;
			break;
		default:
			res = super.onOptionsItemSelected(item);
			break;
		}
		return res;
	}

	private DirectorySubmitLinkActivity getContext() {
		return this;
	}

	private class CountrySync extends AsyncTask<String, Void, String> {
		// parsed off the UI thread; stateList takes them in onPostExecute
		private List<Countries> parsed = new ArrayList<Countries>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The list is cut back to just the placeholder before loading, so the previous
			// location's sub-locations never remain.
			stateList.clear();
			stateAdapter.notifyDataSetChanged();

			pDialog = ProgressDialog.show(getContext(), "",
					getString(R.string.please_wait));
			Countries state = new Countries();
			state.ID = "0";
			state.countryName = "Select Sub Location";
			stateList.add(state);
			stateAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpCalls request = new HttpCalls();
			String msg = "";
			try {
				// The chosen location's ID is sent as the Location_ID query parameter.
				String url = "http://links-hub.example/directory/API/api_list_directory_locations.php?Location_ID="
						+ params[0];
				request.onGetExecute(url);
				msg = parseJson(request.contents);
			} catch (JSONException e) {
				e.printStackTrace();
				msg = getString(R.string.json_parsing_error);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				msg = getString(R.string.clientprotocol_error);
			} catch (IOException e) {
				e.printStackTrace();
				msg = getString(R.string.io_error);
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}

			pDialog = null;

			stateList.addAll(parsed);
			// the first entry is the "Select Sub Location" placeholder
			if (stateList.size() > 1) {
				stateAdapter.notifyDataSetChanged();
			} else {
				// An empty result with nothing parsed means there are no sub-locations, so no
				// message is shown.
				if (!result.equals("")) {
					showMessage(result);
				}
			}
			// Clearing the field lets getStateListByCountry start the next load.
			countrySync = null;
		}

		private String parseJson(String contents) throws JSONException {
			// This response is a bare JSON array, unlike the status-wrapped object read by
			// getDefaultData.
			JSONArray jArr = new JSONArray(contents);
			for (int i = 0; i < jArr.length(); i++) {
				Countries country = BuzzUtils.jsonToDirectoryCountry(jArr
						.getJSONObject(i));
				if (!country.ID.equals("0")) {
					parsed.add(country);
				}
			}

			return "";
		}
	}

	private void getStateListByCountry(String countryId) {
		// A selection made while a load is running is dropped, not queued.
		if (countrySync == null) {
			countrySync = new CountrySync();
			countrySync.execute(countryId);
		}
	}

	private void getSubCategory(String CategoryId) {
		if (categoryListTask == null) {
			categoryListTask = new CategoryListTask();
			categoryListTask.execute(CategoryId);
		}
	}

	private class CategoryListTask extends AsyncTask<String, Void, String> {
		// parsed off the UI thread; subCatList takes them in onPostExecute
		private List<MainCategory> parsed = new ArrayList<MainCategory>();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Like CountrySync, resets the sub-category list to its placeholder so the previous
			// category's entries never remain.
			pDialog = ProgressDialog.show(getContext(), "",
					getString(R.string.please_wait));
			subCatList.clear();
			subCatAdapter.notifyDataSetChanged();

			MainCategory subCat = new MainCategory();
			subCat.ID = "0";
			subCat.title = "Select Sub-Category";
			subCatList.add(subCat);
			subCatAdapter.notifyDataSetChanged();
		}

		@Override
		protected String doInBackground(String... params) {
			// The chosen category's ID is sent as the Category_ID query parameter.
			String url = "http://links-hub.example/directory/API/api_list_directory_categories.php?Category_ID=" + params[0];
			HttpCalls request = new HttpCalls();
			String message = "";
			try {
				request.onGetExecute(url);
				message = extractJson(request.contents);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				message = getString(R.string.clientprotocol_error);
			} catch (IOException e) {
				e.printStackTrace();
				message = getString(R.string.io_error);
			} catch (JSONException e) {
				e.printStackTrace();
				message = getString(R.string.json_parsing_error);
			}

			return message;
		}

		private String extractJson(String contents) throws JSONException {
			JSONArray jArr = new JSONArray(contents);
			for (int i = 0; i < jArr.length(); i++) {
				MainCategory cat = BuzzUtils
						.jsonToDirectoryCategory(jArr
								.getJSONObject(i));
				if (!cat.ID.equals("0")) {
					parsed.add(cat);
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			pDialog = null;
			subCatList.addAll(parsed);
			// the first entry is the "Select Sub-Category" placeholder
			if (subCatList.size() > 1) {
				subCatAdapter.notifyDataSetChanged();
			} else {
				// No sub-categories and no error means nothing is shown.
				if (!result.equals("")) {
					showMessage(result);
				}
			}

			// Clearing the field lets getSubCategory start the next load.
			categoryListTask = null;
		}
	}

	public void showMessage(String message) {
		// Shown with an empty title through the same manager as the no-connection alert.
		noConnDialog.showAlertDialog(getContext(), "", message, false);
	}

	private void showNoConnection() {
		noConnDialog.showAlertDialog(getContext(),
				getString(R.string.no_connection_title),
				getString(R.string.no_connection_msg), false);
	}

	protected void promptPhoto() {
		// The options shown depend on whether a photo is set. The handler below gives index 0 to
		// the camera, 1 to the gallery and 2 to removing the photo.
		if (isPhoto) {
			choosePhotoOpt = getResources().getStringArray(
					R.array.CHOOSE_IMAGE_OPTION);
		} else {
			choosePhotoOpt = getResources().getStringArray(
					R.array.CHOOSE_IMAGE_ONLY);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setItems(choosePhotoOpt, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// the photo and its path change only when the camera or the gallery returns one
				switch (which) {
				case 0:
					// The returned URI is kept so onActivityResult can read the captured file and
					// onSaveInstanceState can preserve it.
					captureUri = Utility.openCamera(getContext());
					break;
				case 1:
					Utility.openGallery(getContext());
					break;

				case 2:
					// Removing clears the flag and resets the thumbnail but keeps
					// selectedImagePath, which onValidFields then ignores; control falls through
					// to the default break.
					isPhoto = false;
					imageView.setImageResource(R.drawable.album_thumb);
				default:
					break;
				}
			}
		});

		builder.create().show();
	}

	@Override
	public void onSubmittedLink(final Directories _directory) {
		String msg = "";
		if (!directory.subPack.price.startsWith("FREE")) {
			msg = getString(R.string.submit_success_message_payment);
		} else {
			msg = getString(R.string.submit_success_message);
		}
		TextView tv = new TextView(getContext());
		// Literal backslash-n sequences in the message become real line breaks.
		tv.setText(msg.replace("\\n", "\n"));
		tv.setPadding(10, 10, 10, 10);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		AlertDialog.Builder alBuilder = new AlertDialog.Builder(getContext()).setView(tv);
		if (!directory.subPack.price.startsWith("FREE")) {
			alBuilder.setPositiveButton(R.string.pay_now,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							if (!_directory.payLink.startsWith("http")
									&& !_directory.payLink.startsWith("https")) {
								intent.setData(Uri.parse("http://"
										+ _directory.payLink));
							} else {
								intent.setData(Uri.parse(_directory.payLink));
							}
							startActivity(intent);
							// The activity closes once the link is opened, while the "later"
							// button only dismisses the dialog and leaves the form open.
							finish();
						}
					}).setNegativeButton(R.string.later, null);
		} else {
			alBuilder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
		alBuilder.create().show();
	}

	@Override
	public void onFailed(String errMsg) {
		// Submission failures show the task's message in the same alert used for load errors.
		showMessage(errMsg);
	}
}
