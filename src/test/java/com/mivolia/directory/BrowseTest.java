/*
 * Drives DirectoriesActivity under Robolectric against the directory API server, checking what
 * each screen shows and which query parameters each listing load sends. The helpers read a list
 * either from the fragment in fragment_container or from one page of its child ViewPager. rows
 * polls until that list holds the expected count before reading the row names. Taps and spinner
 * selections idle the main looper so that posted work has run before the next check. listingParams
 * reads what the server recorded for the latest listings call, so each assertion on it refers to
 * the most recent load.
 */
package com.mivolia.directory;

import static com.mivolia.directory.TestSupport.paused;
import static com.mivolia.directory.TestSupport.run;
import static com.mivolia.directory.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolia.directory.models.MainCategory;
import com.mivolia.directory.stubserver.DirectoryApiServer;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.BuzzUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Before
	public void setUp() {
		// Runs before each test; the row names and counts asserted below come from this server's
		// data.
		TestSupport.server();
	}

	private static DirectoriesActivity start() {
		// setup() takes the activity through create, start and resume, so its first loads are
		// already under way when this returns.
		return Robolectric.buildActivity(DirectoriesActivity.class).setup().get();
	}

	/** The names of the rows the list of that fragment (or of the pager page of it) shows, once loaded. */
	private static List<String> rows(DirectoriesActivity a, int page, int size) {
		// Kept outside the lambda and cleared on each full pass, so only the names read in the
		// pass that saw the expected count are returned.
		List<String> out = new ArrayList<String>();
		waitFor(() -> {
			ListView lv = list(a, page);
			// A missing list or a different count means the load has not landed yet, and returning
			// false makes waitFor try again. For example, rows(a, -1, 3) keeps polling while the
			// list still shows the 4 rows of an earlier load.
			if (lv == null || lv.getAdapter().getCount() != size)
				return false;
			out.clear();
			for (int i = 0; i < size; i++) {
				View row = lv.getAdapter().getView(i, null, lv);
				// Simple rows are themselves a TextView, while richer rows keep their name in the
				// child with id title.
				out.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.title))).getText().toString());
			}
			return true;
		});
		return out;
	}

	/** page -1: the list of the fragment in fragment_container; 0 or 1: that page of its pager. */
	private static ListView list(DirectoriesActivity a, int page) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		if (f != null && page >= 0)
			f = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
		// Returns null while the fragment is missing or has no view yet, and rows treats that as
		// not loaded.
		return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.usersList);
	}

	private static void tap(DirectoriesActivity a, int page, int position) {
		// A null view still fires the list's item listener as a tap would, and idling then runs
		// whatever that listener posted.
		list(a, page).performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(DirectoriesActivity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Map<String, String> listingParams() {
		// Parameters of the most recent listings request as the server recorded them, so a check
		// must come after the load it is about.
		return DirectoryApiServer.lastParams("api_list_directory_listings.php");
	}

	private static void get(String call) throws Exception {
		// Calls the API on the same host the app uses, without going through any activity; the
		// call must answer 200, and its body is discarded.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/directory/API/" + call).openConnection();
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void latestListingsOfAll() {
		DirectoriesActivity a = start();
		View bar = a.getActionBar().getCustomView();
		assertEquals("Directories", ((TextView) bar.findViewById(R.id.title)).getText().toString());
		// Without a login, the bar offers the login button and hides the slide menu.
		assertEquals(View.VISIBLE, bar.findViewById(R.id.login_btn).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.slide_menu_btn).getVisibility());
		assertEquals(View.VISIBLE, bar.findViewById(R.id.submit_dir_link_btn).getVisibility());
		Spinner packs = (Spinner) a.findViewById(R.id.packager_select);
		// The pack spinner fills asynchronously, so a count of 3 shows that the packages answer
		// has arrived.
		waitFor(() -> packs.getAdapter().getCount() == 3);
		assertEquals("Featured", ((TextView) packs.getAdapter().getView(2, null, packs)).getText().toString());
		assertEquals("Location", ((Spinner) a.findViewById(R.id.directory_select)).getAdapter().getItem(2));
		assertEquals(Arrays.asList("City Tours", "Pizza Place", "Book Nook", "Fjord Kayak"), rows(a, -1, 4));
		// The launch load asks for every pack with Package_ID -1 and sends neither a category nor
		// a keyword.
		assertEquals("-1", listingParams().get("Package_ID"));
		assertFalse(listingParams().containsKey("Category_ID") || listingParams().containsKey("Keyword"));
		ListView lv = list(a, -1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("Posted by: Ben Holm", ((TextView) row.findViewById(R.id.posted_by_view)).getText().toString());
		assertTrue(row.findViewById(R.id.buzz_user).isEnabled());
		// The first row's chat button is enabled and the second row's is not, which follows the
		// server's data for those two listings.
		assertFalse(lv.getAdapter().getView(1, null, lv).findViewById(R.id.buzz_user).isEnabled());
		ImageView image = (ImageView) row.findViewById(R.id.dir_imageView);
		// Row images load in the background, so the placeholder gives way to a bitmap only later.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);

		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		// A fresh activity is built after logging in because the bar reflects the login state
		// found when the activity starts.
		bar = start().getActionBar().getCustomView();
		assertEquals(View.VISIBLE, bar.findViewById(R.id.slide_menu_btn).getVisibility());
		assertEquals(View.GONE, bar.findViewById(R.id.login_btn).getVisibility());
	}

	@Test
	public void chosenPack() {
		DirectoriesActivity a = start();
		waitFor(() -> ((Spinner) a.findViewById(R.id.packager_select)).getAdapter().getCount() == 3);
		// Waiting for the first load makes the selection's load the last one recorded.
		rows(a, -1, 4);
		select(a, R.id.packager_select, 1);
		// Pack 1 leaves out Pizza Place and sends Package_ID 1.
		assertEquals(Arrays.asList("City Tours", "Book Nook", "Fjord Kayak"), rows(a, -1, 3));
		assertEquals("1", listingParams().get("Package_ID"));
	}

	@Test
	public void categoryDownToListingsAndBack() {
		DirectoriesActivity a = start();
		// Position 1 of directory_select switches the top list from listings to categories.
		select(a, R.id.directory_select, 1);
		assertEquals(Arrays.asList("Shops", "Food", "Travel"), rows(a, -1, 3));
		// Tapping Shops replaces the top list with a pager: page 0 shows sub-categories and page 1
		// shows that category's listings.
		tap(a, -1, 0);
		ViewGroup titles = (ViewGroup) a.findViewById(R.id.titles_page_indicator);
		assertEquals("Sub-Category List", ((TextView) titles.getChildAt(0)).getText().toString());
		assertTrue(titles.getChildAt(0).isSelected());
		assertEquals(Arrays.asList("Books", "Clothes"), rows(a, 0, 2));
		assertEquals(Arrays.asList("Book Nook"), rows(a, 1, 1));
		// The title strip and the pager stay in step whichever side moves.
		titles.getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertTrue(titles.getChildAt(1).isSelected() && !titles.getChildAt(0).isSelected());
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
		assertTrue(titles.getChildAt(0).isSelected());
		// Tapping Books shows its listings at the top level with Category_ID 4.
		tap(a, 0, 0);
		assertEquals(Arrays.asList("Book Nook"), rows(a, -1, 1));
		assertEquals("4", listingParams().get("Category_ID"));
		// Each back press goes up one level: from listings to the pager, then from the pager to
		// the top list.
		a.onBackPressed();
		assertEquals(Arrays.asList("Books", "Clothes"), rows(a, 0, 2));
		a.onBackPressed();
		assertEquals(Arrays.asList("Shops", "Food", "Travel"), rows(a, -1, 3));
	}

	@Test
	public void locationDownToListingsAndBack() {
		DirectoriesActivity a = start();
		select(a, R.id.directory_select, 2);
		assertEquals(Arrays.asList("Norway", "Spain"), rows(a, -1, 2));
		// Tapping Norway opens a pager of its states and of its listings.
		tap(a, -1, 0);
		assertEquals("State List", ((TextView) ((ViewGroup) a.findViewById(R.id.titles_page_indicator)).getChildAt(0)).getText().toString());
		assertEquals(Arrays.asList("Oslo", "Bergen"), rows(a, 0, 2));
		assertEquals(Arrays.asList("Pizza Place", "Book Nook", "Fjord Kayak"), rows(a, 1, 3));
		tap(a, 0, 0);
		assertEquals(Arrays.asList("Book Nook"), rows(a, -1, 1));
		// Oslo's listings are requested with Location_ID 3.
		assertEquals("3", listingParams().get("Location_ID"));
		a.onBackPressed();
		assertEquals(Arrays.asList("Oslo", "Bergen"), rows(a, 0, 2));
		a.onBackPressed();
		assertEquals(Arrays.asList("Norway", "Spain"), rows(a, -1, 2));
	}

	@Test
	public void keywordSearch() {
		DirectoriesActivity a = start();
		rows(a, -1, 4);
		RoboMenu menu = new RoboMenu(a);
		// The menu is built by hand on a RoboMenu so the SearchView can be reached. Passing true
		// to setQuery submits the query.
		a.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(R.id.search);
		((SearchView) item.getActionView()).setQuery("TOUR", true);
		// The match ignores case, so TOUR finds City Tours.
		assertEquals(Arrays.asList("City Tours"), rows(a, -1, 1));
		assertEquals("TOUR", listingParams().get("Keyword"));
		// Collapsing the search view reloads all four rows with an empty Keyword.
		item.collapseActionView();
		rows(a, -1, 4);
		assertEquals("", listingParams().get("Keyword"));
	}

	@Test
	public void bannersRotateAndOpenTheirLink() throws Exception {
		get("api_add_advertisement_banner.php?User_ID=1&Package_Order_ID=1&Banner_Image=teal.png&Banner_Link=http://second.example");
		ActivityController<DirectoriesActivity> c = Robolectric.buildActivity(DirectoriesActivity.class).setup();
		DirectoriesActivity a = c.get();
		View ad = ((ViewGroup) a.findViewById(R.id.bottom_ads_container)).getChildAt(0);
		waitFor(() -> ad.getVisibility() == View.VISIBLE);
		waitFor(() -> ((ImageView) ((ViewGroup) ad).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
		assertEquals("http://booknook.example", tapped(a, ad));
		// Ten seconds on the main looper move the slot to the next banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("http://second.example", tapped(a, ad));
		// While the activity is paused, 30 seconds pass with no rotation.
		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("http://second.example", tapped(a, ad));
		c.resume();
		// After resume, rotation goes on until the first banner is back.
		waitFor(() -> "http://booknook.example".equals(tapped(a, ad)));

		// with no banner placed, nothing shows
		get("api_remove_advertisement_banner.php?Banner_ID=1");
		get("api_remove_advertisement_banner.php?Banner_ID=100");
		// Once both banners are removed, the pause and resume reload leaves nothing to show, so
		// the slot is hidden.
		c.pause().resume();
		waitFor(() -> ad.getVisibility() == View.GONE);
	}

	private static String tapped(DirectoriesActivity a, View ad) {
		ad.performClick();
		// Each tap must start a VIEW intent. getNextStartedActivity consumes it, so every call
		// reads only its own tap.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		return i.getDataString();
	}

	@Test
	public void dotRuleAndListingParamsInEachMode() throws Exception {
		// A dotted id marks a category with sub-categories; a country id without a dot has no
		// locations.
		MainCategory m = BuzzUtils.jsonToDirectoryCategory(new JSONObject("{\"id\":\"12.3\",\"title\":\"T\"}"));
		assertTrue(m.hasSubCategory);
		assertEquals("12.3", m.ID);
		assertFalse(BuzzUtils.jsonToDirectoryCountry(new JSONObject("{\"id\":\"7\",\"name\":\"N\"}")).hasLocation);

		DirectoriesActivity a = start();
		waitFor(() -> ((Spinner) a.findViewById(R.id.packager_select)).getAdapter().getCount() == 3);
		select(a, R.id.directory_select, 1);
		rows(a, -1, 3);
		tap(a, -1, 0);
		rows(a, 1, 1);
		// Listings under a sub-category are requested with the dotted id.
		assertEquals("1.2", listingParams().get("Category_ID"));
		// a pack chosen at the sub-category level cuts the id at its dot and keeps the pager
		select(a, R.id.packager_select, 1);
		assertEquals(Arrays.asList("Book Nook"), rows(a, 1, 1));
		assertEquals("1", listingParams().get("Category_ID"));
		assertEquals("1", listingParams().get("Package_ID"));
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(R.id.search).getActionView()).setQuery("coffee", true);
		// The keyword joins the pack and the cut id, and the pager stays in place.
		assertEquals(Arrays.asList("Book Nook"), rows(a, 1, 1));
		assertEquals("coffee", listingParams().get("Keyword"));
		assertEquals("1", listingParams().get("Category_ID"));

		// Back returns to the top list. Location mode then sends the dotted Location_ID, keeps the
		// keyword and drops Category_ID.
		a.onBackPressed();
		select(a, R.id.directory_select, 2);
		rows(a, -1, 2);
		tap(a, -1, 0);
		rows(a, 1, 1);
		assertEquals("1.2", listingParams().get("Location_ID"));
		assertEquals("coffee", listingParams().get("Keyword"));
		assertNull(listingParams().get("Category_ID"));
	}

	@Test
	public void offlineShowsTheNoConnectionDialog() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the activity treats itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		DirectoriesActivity a = start();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No connection", shadowOf(d).getTitle().toString());
		// The packages were never fetched, so the pack spinner keeps its single entry.
		assertEquals(1, ((Spinner) a.findViewById(R.id.packager_select)).getAdapter().getCount());
		d.dismiss();
		select(a, R.id.directory_select, 1);
		// Each load tried while offline shows the dialog again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(1, ((Spinner) a.findViewById(R.id.packager_select)).getAdapter().getCount());
	}

	@Test
	public void imageLoaderKeepsStubForUnreadablePath() {
		Context ctx = RuntimeEnvironment.getApplication();
		BuzzAppImageLoader loader = new BuzzAppImageLoader(ctx);
		loader.stub_id = R.drawable.dir_noimage_thumb;
		loader.isSample = true;
		ImageView iv = new ImageView(ctx);
		ProgressBar pb = new ProgressBar(ctx);
		// A readable local file, used as the image that must not land on a view that has since
		// been given a bad path.
		String good = new File("stubs/server/uploads/red.png").getAbsolutePath();
		for (String bad : new String[] {"/no/such/image.png", "http://api.example/directory/uploads/missing.png"}) {
			// the view is reused for a bad path before the good one lands: the stub stays
			loader.DisplayImage(good, iv, pb);
			loader.DisplayImage(bad, iv, pb);
			assertEquals(R.drawable.dir_noimage_thumb, shadowOf(iv.getDrawable()).getCreatedFromResId());
			assertEquals(View.VISIBLE, pb.getVisibility());
			// The bar hides once the loads end, and the stub still stands for the bad path.
			waitFor(() -> pb.getVisibility() == View.GONE);
			assertEquals(R.drawable.dir_noimage_thumb, shadowOf(iv.getDrawable()).getCreatedFromResId());
		}
		loader.DisplayImage(good, iv, pb);
		// A good path on its own replaces the stub with a bitmap.
		waitFor(() -> iv.getDrawable() instanceof BitmapDrawable && pb.getVisibility() == View.GONE);
	}

	@Test
	public void categoryAndLocationRowsReachTheListOnlyWithTheirResult() {
		// paused() holds the background work until it is run, so each step can be checked between
		// the work and the main-thread delivery.
		PausedExecutorService bg = paused();
		DirectoriesActivity a = start();
		run(bg);
		for (int mode = 1; mode <= 2; mode++) {
			select(a, R.id.directory_select, mode);
			bg.runAll();
			// Once the background work is done, the list stays empty until the main looper hands
			// it the result.
			assertEquals(0, list(a, -1).getAdapter().getCount());
			shadowOf(Looper.getMainLooper()).idle();
			rows(a, -1, mode == 1 ? 3 : 2);
		}
	}

	@Test
	public void packChangeRebuildsATopLevelLeafAndModeSwitchDropsTheDrillDown() {
		DirectoriesActivity a = start();
		waitFor(() -> ((Spinner) a.findViewById(R.id.packager_select)).getAdapter().getCount() == 3);
		select(a, R.id.directory_select, 1);
		rows(a, -1, 3);
		// Food has no sub-categories, so tapping it shows its listing directly at the top level.
		tap(a, -1, 1);
		assertEquals(Arrays.asList("Pizza Place"), rows(a, -1, 1));
		select(a, R.id.packager_select, 1);
		// Pack 1 leaves Food with no listing, so the list is hidden. The load still sends
		// Category_ID 2 and Package_ID 1.
		waitFor(() -> list(a, -1).getVisibility() == View.GONE);
		assertEquals("2 1", listingParams().get("Category_ID") + " " + listingParams().get("Package_ID"));

		select(a, R.id.directory_select, 2);
		rows(a, -1, 2);
		tap(a, -1, 0);
		rows(a, 0, 2);
		// Switching mode drops the location pager, so the next pack change rebuilds the top
		// category list.
		select(a, R.id.directory_select, 1);
		select(a, R.id.packager_select, 0);
		assertEquals(Arrays.asList("Shops", "Food", "Travel"), rows(a, -1, 3));
		a.onBackPressed();
		// At the top level, back has nothing to pop and finishes the activity.
		assertTrue(a.isFinishing());
	}

	@Test
	public void failedLoadsSayWhyUnlessTheirScreenWasLeft() {
		String api = "/directory/API/api_list_directory_";
		// A listings answer with status fail, whose message must reach the dialog.
		TestSupport.answer(api + "listings.php", 200, "{\"status\":\"fail\",\"message\":\"Closed\"}".getBytes(StandardCharsets.UTF_8));
		PausedExecutorService bg = paused();
		DirectoriesActivity a = start();
		run(bg);
		run(bg);
		assertEquals("Closed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		for (String call : new String[] {"listings.php", "categories.php", "locations.php"})
			TestSupport.answer(api + call, 200, "oops".getBytes(StandardCharsets.UTF_8));
		// each screen is left before its load ends, but for the last
		select(a, R.id.packager_select, 1);
		for (int mode : new int[] {1, 2, 0})
			select(a, R.id.directory_select, mode);
		run(bg);
		// Only the load of the screen still shown reports its error, and that error is the parsing
		// message.
		assertEquals(a.getString(R.string.json_parsing_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
