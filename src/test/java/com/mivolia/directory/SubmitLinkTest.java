package com.mivolia.directory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Environment;
import android.provider.MediaStore;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimerix.customgallery.CustomGalleryActivity;
import com.mivolia.directory.models.Directories;
import com.mivolia.directory.stubserver.DirectoryApiServer;
import com.mivolia.directory.util.DirectorySumitLinkTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SubmitLinkTest {

	/** The media provider the framework asks to scan a file:// camera output; Robolectric has none. */
	public static class MediaScan extends ContentProvider {
		/**
		 * Ignores the method name, treats arg as a file path and returns its file URI under
		 * EXTRA_STREAM. The other overrides exist only to satisfy ContentProvider and return null
		 * or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * True tells the framework the provider loaded successfully.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		// Resets any per-test answer() overrides so the form data comes from the seed.
		TestSupport.server();
	}

	/** Opens the submit screen from DirectoriesActivity's action bar button and waits for its data. */
	private DirectorySubmitLinkActivity open() {
		DirectoriesActivity home = Robolectric.buildActivity(DirectoriesActivity.class).setup().get();
		home.getActionBar().getCustomView().findViewById(R.id.submit_dir_link_btn).performClick();
		// Robolectric records the launch without starting the activity, so it is built here from
		// the captured intent.
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(DirectorySubmitLinkActivity.class.getName(), intent.getComponent().getClassName());
		DirectorySubmitLinkActivity a = Robolectric.buildActivity(DirectorySubmitLinkActivity.class, intent).setup().get();
		// Two package rows appearing marks the end of the background form-data load.
		TestSupport.waitFor(() -> ((LinearLayout) a.findViewById(R.id.packageContainer)).getChildCount() == 2);
		return a;
	}

	/** Selects position i of a spinner and waits until the spinner next gets more than one entry. */
	private static void choose(Activity a, int spinnerId, int i, int nextId) {
		((Spinner) a.findViewById(spinnerId)).setSelection(i, false);
		// Also waits for any progress dialog to close, so the dependent list's load has finished
		// before the next step.
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return ((Spinner) a.findViewById(nextId)).getCount() > 1 && !(d instanceof ProgressDialog && d.isShowing());
		});
	}

	private static String label(Activity a, int spinnerId, int i) {
		// Renders the adapter's view for position i and reads its text, which is what the user
		// sees in the dropdown.
		return ((TextView) ((Spinner) a.findViewById(spinnerId)).getAdapter().getView(i, null, null)).getText().toString();
	}

	private static File png(File file) throws Exception {
		// Parent directories are created because the camera output path may point into a directory
		// that does not exist yet.
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** Answers the photo prompt's option `which`. */
	private static void promptPhoto(Activity a, int options, int which) {
		a.findViewById(R.id.dir_image_browse_btn).performClick();
		ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Tests pass 2 before a photo is chosen and 3 after it. In the 3-option prompt, index 2
		// removes the photo.
		assertEquals(options, prompt.getItems().length);
		prompt.clickOnItem(which);
	}

	private static void pickFromGallery(Activity a, int options, File file) {
		promptPhoto(a, options, 1);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		assertEquals(CustomGalleryActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery's result is faked with the path extra that CustomGalleryActivity returns, as
		// galleryListsPicturesAndReturnsTheTappedOne shows.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("path", file.getAbsolutePath()));
	}

	private static int previewWidth(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth();
	}

	private static void fill(Activity a, String title, String url, String name, String email) {
		((EditText) a.findViewById(R.id.title)).setText(title);
		((EditText) a.findViewById(R.id.link_url)).setText(url);
		((EditText) a.findViewById(R.id.nameEdit)).setText(name);
		((EditText) a.findViewById(R.id.emailEdit)).setText(email);
	}

	private static AlertDialog submit(Activity a) {
		a.findViewById(R.id.submit).performClick();
		// The result dialog only appears after the upload finishes, hence the wait.
		return shown();
	}

	/** Waits for the dialog that follows the progress dialog. */
	private static AlertDialog shown() {
		TestSupport.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog extends AlertDialog, so it has to be excluded explicitly to get the
			// dialog that follows it.
			return !(d instanceof ProgressDialog) && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void submitsTheLinkWithItsPhotoAndPackage() throws Exception {
		DirectorySubmitLinkActivity a = open();
		assertEquals("Shops", label(a, R.id.select_category, 1));
		assertEquals("Norway", label(a, R.id.select_country, 1));
		choose(a, R.id.select_category, 1, R.id.select_subcategory);
		assertEquals("Books", label(a, R.id.select_subcategory, 1));
		((Spinner) a.findViewById(R.id.select_subcategory)).setSelection(1);
		choose(a, R.id.select_country, 1, R.id.select_state);
		assertEquals("Oslo", label(a, R.id.select_state, 1));
		((Spinner) a.findViewById(R.id.select_state)).setSelection(1);
		pickFromGallery(a, 2, png(new File(a.getCacheDir(), "shop.png")));
		fill(a, "Book nook", "booknook.example", "Kari Nordmann", "kari@example.com");

		AlertDialog done = submit(a);
		Map<String, String> sent = DirectoryApiServer.lastParams("api_submit_directory_link.php");
		assertEquals("Book nook", sent.get("Title"));
		assertEquals("4", sent.get("Category_ID"));
		assertEquals("3", sent.get("Location_ID"));
		// No package was tapped yet; tapping the second package's title later turns this into "2".
		assertEquals("1", sent.get("Package_ID"));
		assertTrue(sent.get("Photo").endsWith("shop.png"));
		// The success dialog shows its message in a custom TextView rather than through
		// setMessage, and offers only OK.
		assertEquals(a.getString(R.string.submit_success_message), ((TextView) shadowOf(done).getView()).getText().toString());
		assertEquals(a.getString(android.R.string.ok), done.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		done.dismiss();

		LinearLayout packs = a.findViewById(R.id.packageContainer);
		packs.getChildAt(1).findViewById(R.id.packItemTitle).performClick();
		AlertDialog pay = submit(a);
		assertEquals("2", DirectoryApiServer.lastParams("api_submit_directory_link.php").get("Package_ID"));
		assertEquals(a.getString(R.string.pay_now), pay.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		pay.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work, which launches the payment page in a browser.
		shadowOf(Looper.getMainLooper()).idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().startsWith("http://api.example/directory/pay.php?listing="));
	}

	@Test
	public void photoFromCameraOrGalleryShowsAndRemoveClearsIt() throws Exception {
		// Registered before the screen opens, under MediaStore's authority, so the camera path's
		// scan request has a provider to answer it.
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		DirectorySubmitLinkActivity a = open();
		promptPhoto(a, 2, 0);
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// No camera runs, so the test writes the picture at the EXTRA_OUTPUT path. The OK result
		// then arrives with null data, and the screen must rely on the URI it chose itself.
		png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(40, previewWidth(a));

		promptPhoto(a, 3, 2);
		ImageView preview = a.findViewById(R.id.imageView);
		// Removing the photo restores the album_thumb placeholder and drops the prompt back to two
		// options.
		assertEquals(R.drawable.album_thumb, shadowOf(preview.getDrawable()).getCreatedFromResId());

		pickFromGallery(a, 2, png(new File(a.getCacheDir(), "pick.png")));
		assertEquals(40, previewWidth(a));
	}

	@Test
	public void checksInOrderThenServerRefusal() {
		DirectorySubmitLinkActivity a = open();
		a.findViewById(R.id.submit).performClick();
		// Category is checked before any text field, and is reported in a dialog rather than as a
		// field error.
		assertEquals("Please select category", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		choose(a, R.id.select_category, 1, R.id.select_subcategory);
		// Each row keeps the fields before the target valid, so the listed error must be the first
		// failing check. The last two rows show an empty email checked before its format.
		String[][] cases = {
				{"", "x.example", "Kari", "kari@example.com", "title", "Please enter Title"},
				{"Food", "", "Kari", "kari@example.com", "link_url", "Please enter site URL link"},
				{"Food", "x.example", "", "kari@example.com", "nameEdit", "Please enter your full name"},
				{"Food", "x.example", "Kari", "", "emailEdit", "Please enter email address"},
				{"Food", "x.example", "Kari", "kari@", "emailEdit", "Invalid email address"}};
		for (String[] c : cases) {
			fill(a, c[0], c[1], c[2], c[3]);
			a.findViewById(R.id.submit).performClick();
			// The target field is looked up from its id name in the row.
			EditText field = a.findViewById(a.getResources().getIdentifier(c[4], "id", a.getPackageName()));
			assertEquals(c[5], String.valueOf(field.getError()));
			// Clearing the error keeps a stale one from satisfying the next row's assertion, since
			// the email field is checked twice.
			field.setError(null);
		}

		Directories d = new Directories();
		// The task is run directly with a made-up category, so the form's own checks are bypassed
		// and only the server can refuse it.
		d.title = d.url = d.name = d.email = d.description = d.location = "x";
		d.images = "";
		d.link_category = "99";
		d.subPack.ID = "1";
		new DirectorySumitLinkTask(a, d, a).execute();
		assertEquals("Unknown package or category", shadowOf(shown()).getMessage().toString());
	}

	@Test
	public void galleryListsPicturesAndReturnsTheTappedOne() throws Exception {
		// The picture is placed in the public Pictures directory, where the gallery looks, as the
		// single listed item shows.
		File pic = png(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "beach.png"));
		CustomGalleryActivity g = Robolectric.buildActivity(CustomGalleryActivity.class).setup().get();
		GridView grid = g.findViewById(com.brimerix.customgallery.R.id.gcGridViewServices);
		assertEquals(1, grid.getAdapter().getCount());
		assertNotNull(((ImageView) grid.getAdapter().getView(0, null, grid)).getDrawable());
		grid.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(g).getResultCode());
		assertEquals(pic.getAbsolutePath(), shadowOf(g).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void cameraPhotoSurvivesARecreatedScreenAndACancelledPickKeepsThePhoto() throws Exception {
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
		ActivityController<DirectorySubmitLinkActivity> c = Robolectric.buildActivity(DirectorySubmitLinkActivity.class).setup();
		// Built without an intent, unlike open(), and waits for the form data before opening the
		// photo prompt.
		TestSupport.waitFor(() -> ((LinearLayout) c.get().findViewById(R.id.packageContainer)).getChildCount() == 2);
		promptPhoto(c.get(), 2, 0);
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		File shot = png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The camera result arrives only after the screen is recreated, so the output path must
		// survive in the saved state for the preview to show the 40-wide shot.
		DirectorySubmitLinkActivity a = c.recreate().get();
		TestSupport.waitFor(() -> ((LinearLayout) a.findViewById(R.id.packageContainer)).getChildCount() == 2);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(40, previewWidth(a));

		for (int which = 0; which < 2; which++) {
			promptPhoto(a, 3, which);
			// Cancelling the camera (0) and then the gallery (1) must leave the earlier photo in
			// place.
			shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		}
		choose(a, R.id.select_category, 1, R.id.select_subcategory);
		fill(a, "Shot", "shot.example", "Kari", "kari@example.com");
		submit(a);
		// Only the category is chosen before submitting, which is enough to reach the server.
		assertTrue(DirectoryApiServer.lastParams("api_submit_directory_link.php").get("Photo").endsWith(shot.getName()));
	}

	@Test
	public void refusedFormDataSaysWhy() {
		// The form-data endpoint is made to reply with status fail, and its message must be shown
		// as is.
		TestSupport.answer("/directory/API/api_list_directory_main_cat_loc_pack_data.php", 200,
				"{\"status\":\"fail\",\"message\":\"Closed\"}".getBytes(StandardCharsets.UTF_8));
		Robolectric.buildActivity(DirectorySubmitLinkActivity.class).setup();
		assertEquals("Closed", shadowOf(shown()).getMessage().toString());
	}
}
