/*
 * Drives the ad screens under Robolectric against the stub API server, logged in as user 1. It
 * covers the banner list and its delete, the add-banner form, buying priced and free packages, and
 * the purchased page while its first load is still pending. Most tests reach a screen through the
 * directory's slide menu with open, as a user would; a few build the screen directly. Results
 * between screens are passed back by hand with receiveResult. Dialog buttons go through confirm,
 * which lets their posted listeners run.
 */
package com.mivolia.directory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivolia.directory.adapters.AdsPackagesPageAdapter;
import com.mivolia.directory.models.AdsBanner;
import com.mivolia.directory.models.AdsPackage;
import com.mivolia.directory.stubserver.DirectoryApiServer;
import com.mivolia.directory.util.HttpCalls;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The directory screen the slide menu opens from needs BrowseTest's search shadow under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Before
	public void setUp() {
		TestSupport.server();
		// User 1 sees the stub's one seeded banner, "Book sale"; user 2 has none.
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
	}

	/** Opens a slide-menu option from the launcher as the slide menu answers it. */
	private static <T extends Activity> T open(Class<T> type, int index) {
		DirectoriesActivity dir = Robolectric.setupActivity(DirectoriesActivity.class);
		dir.getActionBar().getCustomView().findViewById(R.id.slide_menu_btn).performClick();
		// The result the slide menu would give, carrying item_index, makes the directory start the
		// screen that Utility.openScreen maps the index to.
		shadowOf(dir).receiveResult(shadowOf(dir).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("item_index", index));
		Intent next = shadowOf(dir).getNextStartedActivity();
		// Earlier recorded launches, such as the slide menu opened for result, are skipped until
		// the wanted screen is reached.
		while (!next.getComponent().getClassName().equals(type.getName()))
			next = shadowOf(dir).getNextStartedActivity();
		// Drains any later launches, so that a test's own getNextStartedActivity sees only new
		// ones.
		while (shadowOf(dir).getNextStartedActivity() != null)
			; // the slide menu's intent stays recorded
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A dialog button's listener runs from a message posted to the main looper, so the looper
		// is idled after the click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myBannersListsTheSeededBannerAndDeletesItOnConfirm() {
		AdsBannerListActivity a = open(AdsBannerListActivity.class, 1);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals("Book sale", text(grid.getAdapter().getView(0, null, grid), R.id.title));
		// Clicking a banner opens a confirm dialog that shows its link and refresh rate.
		grid.performItemClick(null, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("http://booknook.example", text(d.getWindow().getDecorView(), R.id.txtAdUrl));
		// jsonToAdsBanner keeps the rate in milliseconds, and the dialog shows it in seconds.
		assertEquals("Refresh rate: 10 sec", text(d.getWindow().getDecorView(), R.id.txtRefreshRate));
		confirm();
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 0);
		// Confirming removes banner 1 on the server and then from the grid.
		assertEquals("1", DirectoryApiServer.lastParams("api_remove_advertisement_banner.php").get("Banner_ID"));

		a.getActionBar().getCustomView().findViewById(R.id.overflow_btn).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_ads_package));
		assertEquals(AdsPackageListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerAddedOnTheFreePurchaseShowsInTheList() throws Exception {
		AdsBannerListActivity list = open(AdsBannerListActivity.class, 1);
		GridView grid = (GridView) list.findViewById(R.id.gridview);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		list.getActionBar().getCustomView().findViewById(R.id.add_banner_btn).performClick();
		// The add form is opened for result, and request is kept so that result can be returned at
		// the end.
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		AdsAddBannerActivity add = Robolectric.buildActivity(AdsAddBannerActivity.class, request).setup().get();
		ListView packs = (ListView) add.findViewById(R.id.usersList);
		TestSupport.waitFor(() -> packs.getAdapter().getCount() == 1);
		// One package is offered, with 1 of its 2 banners left; picking it loads the three country
		// rows.
		assertEquals("Banners left: 1/2", text(packs.getAdapter().getView(0, null, packs), R.id.packBanners));
		packs.performItemClick(null, 0, 0);
		ListView countries = (ListView) add.findViewById(R.id.countriesList);
		TestSupport.waitFor(() -> countries.getAdapter().getCount() == 3);

		add.findViewById(R.id.submit).performClick();
		// An empty title stops the submit with an error on the field, before any request is sent.
		assertEquals("Please enter Title", ((EditText) add.findViewById(R.id.banner_title)).getError().toString());
		((EditText) add.findViewById(R.id.banner_title)).setText("Spring sale");
		((EditText) add.findViewById(R.id.banner_link)).setText("http://booknook.example/spring");
		add.findViewById(R.id.banner_image_btn).performClick();
		// Item 1 of the image chooser starts a picker whose answer carries the file as extra
		// "path".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		File image = File.createTempFile("banner", ".png");
		// A copy of a stub image in a temp file gives the upload a real file to read.
		Files.copy(new File("stubs/server/uploads/orange.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("path", image.getPath()));
		// Row 0 checks every country, so row 1 is clicked alone; it is sent as Countries "1".
		countries.getAdapter().getView(1, null, countries).performClick();
		add.findViewById(R.id.submit).performClick();
		TestSupport.waitFor(add::isFinishing);
		assertEquals("1", DirectoryApiServer.lastParams("api_add_advertisement_banner.php").get("Package_Order_ID"));
		assertEquals("1", DirectoryApiServer.lastParams("api_add_advertisement_banner.php").get("Countries"));

		// The form's result adds the new banner at the end of the grid, with the image URL the
		// server gave.
		shadowOf(list).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(2, grid.getAdapter().getCount());
		AdsBanner banner = (AdsBanner) grid.getAdapter().getItem(1);
		assertEquals("Spring sale", banner.title);
		assertTrue(banner.bannerImage.startsWith("http://api.example/directory/uploads/"));
	}

	@Test
	public void buyingAPricedPackageOffersPayNowAndReloadsTheList() {
		AdsPackageListActivity a = open(AdsPackageListActivity.class, 2);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		AdsPackagesPageAdapter pages = (AdsPackagesPageAdapter) pager.getAdapter();
		// The adapter hands back the same fragment on each call, so the list taken from it stays
		// the one shown.
		assertSame(pages.getItem(0), pages.getItem(0));
		ListView onSale = (ListView) pages.getItem(0).getView().findViewById(R.id.usersList);
		TestSupport.waitFor(() -> onSale.getAdapter().getCount() == 2);
		AdsPackage pro = (AdsPackage) onSale.getAdapter().getItem(1);
		onSale.performItemClick(null, 1, 1);
		// Buying asks first; after confirm a progress dialog runs, and the test waits for the next
		// dialog that is neither of these.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("2", DirectoryApiServer.lastParams("api_purchase_advertisement_package.php").get("Package_ID"));
		// A priced package answers with a Pay now button, which starts an ACTION_VIEW intent for
		// the payment link carrying the order id.
		assertEquals("Pay now", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText());
		confirm();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pay.getAction());
		assertEquals("http://api.example/directory/pay.php?order=" + pro.Package_Order_ID, pay.getDataString());
		// The on-sale page reloads, so row 1 becomes a new object.
		TestSupport.waitFor(() -> onSale.getAdapter().getCount() == 2 && onSale.getAdapter().getItem(1) != pro);

		pager.setCurrentItem(1);
		// android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives each page
		// fragment.
		ListView bought = (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.usersList);
		TestSupport.waitFor(() -> bought.getAdapter().getCount() == 2);
		// The new purchase is the purchased page's second row, with 0 of its 5 banners available.
		assertEquals("Banners left: 0/5", text(bought.getAdapter().getView(1, null, bought), R.id.packBanners));
	}

	@Test
	public void freePurchaseAfterARotationReloadsTheShownPageAndShowsAsPurchased() {
		// recreate() rebuilds the activity as a configuration change does; the test checks that
		// the rebuilt pages still load and respond.
		AdsPackageListActivity a = Robolectric.buildActivity(AdsPackageListActivity.class).setup().recreate().get();
		ListView onSale = (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.usersList);
		TestSupport.waitFor(() -> onSale.getChildCount() == 2);
		// After the rebuild, rows must span the list's full width.
		assertEquals(onSale.getWidth(), onSale.getChildAt(0).getWidth());
		AdsPackage free = (AdsPackage) onSale.getAdapter().getItem(0);
		onSale.performItemClick(null, 0, 0);
		confirm();
		// A free package needs no payment step: confirming the purchase reloads page 0 and adds to
		// the purchased page.
		TestSupport.waitFor(() -> onSale.getAdapter().getCount() == 2 && onSale.getAdapter().getItem(0) != free);
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		ListView bought = (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.usersList);
		TestSupport.waitFor(() -> bought.getAdapter().getCount() == 2);
	}

	@Test
	public void bannerFormDisablesUsedPackagesAndAllTogglesEveryCountry() {
		AdsAddBannerActivity add = Robolectric.setupActivity(AdsAddBannerActivity.class);
		ListView packs = (ListView) add.findViewById(R.id.usersList);
		TestSupport.waitFor(() -> packs.getAdapter().getCount() == 1);
		AdsPackage free = (AdsPackage) packs.getAdapter().getItem(0), used = new AdsPackage();
		used.max_allowed_banners = 5;
		// Called directly with the free package and a blank one whose available_banners stays at 0
		// out of 5.
		add.onShowAddBannerScreen(free, new ArrayList<AdsPackage>(Arrays.asList(free, used)), 0);
		BaseAdapter spinner = (BaseAdapter) ((Spinner) add.findViewById(R.id.ads_pack_spinner)).getAdapter();
		assertTrue(spinner.isEnabled(0));
		// A package with no banners left is shown in the spinner but cannot be chosen.
		assertFalse(spinner.isEnabled(1));

		ListView countries = (ListView) add.findViewById(R.id.countriesList);
		TestSupport.waitFor(() -> countries.getAdapter().getCount() == 3);
		((CheckBox) countries.getAdapter().getView(0, null, countries)).performClick();
		for (int i = 0; i < 3; i++)
			assertTrue(((CheckBox) countries.getAdapter().getView(i, null, countries)).isChecked());
		((CheckBox) countries.getAdapter().getView(2, null, countries)).performClick();
		assertFalse(((CheckBox) countries.getAdapter().getView(0, null, countries)).isChecked());
		assertTrue(((CheckBox) countries.getAdapter().getView(1, null, countries)).isChecked());
		assertFalse(((CheckBox) countries.getAdapter().getView(2, null, countries)).isChecked());
	}

	@Test
	public void refusedDeleteSaysWhyAndEmptyListSaysHowToAdd() throws Exception {
		AdsBannerListActivity a = open(AdsBannerListActivity.class, 1);
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
		// Removing banner 1 through a direct call first makes the app's own removal fail with the
		// stub's "Unknown banner", so the grid keeps its row.
		new HttpCalls().onGetExecute("http://api.example/directory/API/api_remove_advertisement_banner.php?Banner_ID=1");
		grid.performItemClick(null, 0, 0);
		confirm();
		TestSupport.waitFor(() -> "Unknown banner".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, grid.getAdapter().getCount());

		TestSupport.loginAs(2, "ben", "ben123", "Ben Holm");
		AdsBannerListActivity empty = open(AdsBannerListActivity.class, 1);
		TextView msg = (TextView) empty.findViewById(R.id.empty_msg_view);
		// User 2 has no banners, so only the empty message is shown.
		TestSupport.waitFor(() -> msg.isShown());
		assertEquals("You don't have any banner, click on + to Add new banner", msg.getText().toString());
	}

	@Test
	public void purchasedPageShownWhileItsFirstLoadRunsListsEachPackageOnce() {
		// The paused executor holds background tasks until TestSupport.run, so page 1 is shown
		// while its first load is still queued.
		PausedExecutorService bg = TestSupport.paused();
		AdsPackageListActivity a = Robolectric.buildActivity(AdsPackageListActivity.class).setup().get();
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
		TestSupport.run(bg);
		ListView bought = (ListView) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.usersList);
		// The purchased page lists its one package once, however many loads were queued for it.
		assertEquals(1, bought.getAdapter().getCount());
	}
}
