/*
 * Drives the account screens under Robolectric against the stub API server. It covers logging in
 * and registering, the slide menu's options and logout, the user's own profile and another user's,
 * the chat session service, and the exit dialog for a bad timestamp. Screens are started from the
 * intents that other screens record. Each activity result is handed back by hand with
 * receiveResult, because one built activity does not deliver results to another. Network steps are
 * awaited with TestSupport.waitFor on a visible outcome, and login state is read from the default
 * preferences.
 */
package com.mivolia.directory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.directory.stubserver.DirectoryApiServer;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The default preferences, which Utility.onLogout clears and where the tests expect the login
	 * keys.
	 */
	private final Context app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@After
	public void tearDown() {
		// Puts back the statics that tests change: STATUS, which badTimestampEndsInTheExitDialog
		// sets, and isRunning, which creating QBSessionService sets.
		QBService.STATUS = "";
		QBSessionService.isRunning = false;
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View bar(Activity a, int id) {
		return a.getActionBar().getCustomView().findViewById(id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String started(Activity a) {
		// Takes the launch off the recorded queue, so each call sees the next launch.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Fills all five fields with a fixed password, name and phone; callers vary only the user name
	 * and email to reach each check.
	 */
	private static void register(Activity a, String userName, String email) {
		type(a, R.id.user_name, userName);
		type(a, R.id.email, email);
		type(a, R.id.password, "secret");
		type(a, R.id.full_name, "Carla Dahl");
		type(a, R.id.phone, "5550103");
		a.findViewById(R.id.register_btn).performClick();
	}

	/** Opens the slide menu from the directory's slide-menu button. */
	private static SlideMenuActivity openMenu(DirectoriesActivity dir) {
		bar(dir, R.id.slide_menu_btn).performClick();
		// peek leaves the request queued, so slideMenuOptionsOpenTheirScreens can still take it to
		// pass the menu's result back.
		return start(SlideMenuActivity.class, shadowOf(dir).peekNextStartedActivityForResult().intent);
	}

	private static void choose(SlideMenuActivity menu, int index) {
		ListView list = (ListView) menu.findViewById(R.id.list);
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	@Test
	public void logInFromDirectoryShowsSlideMenuButton() {
		DirectoriesActivity dir = Robolectric.setupActivity(DirectoriesActivity.class);
		bar(dir, R.id.login_btn).performClick();
		Intent intent = shadowOf(dir).getNextStartedActivityForResult().intent;
		LoginActivity login = start(LoginActivity.class, intent);
		type(login, R.id.user_name, "anna");
		type(login, R.id.password, "anna123");
		login.findViewById(R.id.login_submit).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// User 1 is the stub's anna, and the password is stored as typed.
		assertEquals(1, pref.getInt("user_id", 0));
		assertEquals("anna123", pref.getString("password", ""));
		// The directory's bar switches from the login button to the menu button only after the
		// result reaches the directory.
		shadowOf(dir).receiveResult(intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, bar(dir, R.id.slide_menu_btn).getVisibility());
		assertEquals(View.GONE, bar(dir, R.id.login_btn).getVisibility());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.user_name, "anna");
		// With no password the check stops in the app: a toast appears and no request reaches
		// api_login.php.
		login.findViewById(R.id.login_submit).performClick();
		assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
		assertNull(DirectoryApiServer.lastParams("api_login.php"));
		type(login, R.id.password, "wrong");
		login.findViewById(R.id.login_submit).performClick();
		// The stub's refusal is shown as a toast, and the screen stays open with nothing stored.
		TestSupport.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(0, pref.getInt("user_id", 0));
	}

	@Test
	public void registerFromLoginLogsTheNewUserIn() {
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		login.findViewById(R.id.register_btn).performClick();
		Intent intent = shadowOf(login).getNextStartedActivityForResult().intent;
		RegisterActivity reg = start(RegisterActivity.class, intent);
		register(reg, "carla", "carla@mail.example");
		TestSupport.waitFor(reg::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
		// The full name and phone fields are sent as Name and MobileNo.
		Map<String, String> sent = DirectoryApiServer.lastParams("api_register.php");
		assertEquals("Carla Dahl", sent.get("Name"));
		assertEquals("5550103", sent.get("MobileNo"));
		assertTrue(pref.getInt("user_id", 0) > 0);
		assertEquals("carla", pref.getString("username", ""));
		// The register result reaching the login screen closes that screen with RESULT_OK too, so
		// a new user needs no second login.
		shadowOf(login).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void registerRefusesEmptyFieldsBadEmailAndTakenName() {
		RegisterActivity reg = Robolectric.setupActivity(RegisterActivity.class);
		// An empty email and then a malformed one are refused before any request; "ben" already
		// exists on the stub, so the server refuses the third try.
		register(reg, "carla", "");
		assertEquals(app.getString(R.string.fill_all_fields), ShadowToast.getTextOfLatestToast());
		register(reg, "carla", "carla.mail");
		assertEquals(app.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
		assertNull(DirectoryApiServer.lastParams("api_register.php"));
		register(reg, "ben", "carla@mail.example");
		TestSupport.waitFor(() -> "This user name is taken".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(reg.isFinishing());
		assertEquals(0, pref.getInt("user_id", 0));
	}

	@Test
	public void slideMenuOptionsOpenTheirScreens() {
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		DirectoriesActivity dir = Robolectric.setupActivity(DirectoriesActivity.class);
		Class<?>[] screens = { DirectoriesActivity.class, AdsBannerListActivity.class, AdsPackageListActivity.class };
		// Options 0, 1 and 2 follow Utility.openScreen's mapping; the menu is reopened each round
		// because choosing an option finishes it.
		for (int i = 0; i < screens.length; i++) {
			SlideMenuActivity menu = openMenu(dir);
			assertEquals("Anna Berg", text(menu, R.id.name));
			choose(menu, i);
			assertTrue(menu.isFinishing());
			// The menu's result goes back on the intent that openMenu peeked at, and the directory
			// then starts the chosen screen.
			shadowOf(dir).receiveResult(shadowOf(dir).getNextStartedActivityForResult().intent,
					shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
			assertEquals(screens[i].getName(), started(dir));
		}
	}

	@Test
	public void ownProfileSavesStatusForHeaderAndSettingsChangePassword() {
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		SlideMenuActivity menu = Robolectric.setupActivity(SlideMenuActivity.class);
		menu.findViewById(R.id.name).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivityForResult().intent;
		// Opened from the menu header without extras, the profile is the user's own; a friends_id
		// extra shows another user instead.
		assertNull(intent.getExtras());
		ProfileActivity profile = start(ProfileActivity.class, intent);
		assertEquals("Anna Berg", text(profile, R.id.name));
		type(profile, R.id.status, "On holiday");
		profile.findViewById(R.id.save_btn).performClick();
		TestSupport.waitFor(profile::isFinishing);
		assertEquals("On holiday", DirectoryApiServer.lastParams("api_update_status.php").get("Status"));
		// The profile's result lets the menu header show the new status.
		shadowOf(menu).receiveResult(intent, shadowOf(profile).getResultCode(), null);
		assertEquals("On holiday", text(menu, R.id.status));

		menu.findViewById(R.id.settings).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("anna456");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The stored password changes after the server call, so the test waits on it before
		// checking what was sent.
		TestSupport.waitFor(() -> "anna456".equals(pref.getString("password", "")));
		assertEquals("anna456", DirectoryApiServer.lastParams("api_update_profile.php").get("User_Password"));
	}

	@Test
	public void posterProfileShowsThatUserReadOnly() {
		ProfileActivity profile = start(ProfileActivity.class,
				new Intent(app, ProfileActivity.class).putExtra("friends_id", "2"));
		TestSupport.waitFor(() -> "Ben Holm".equals(text(profile, R.id.name)));
		assertEquals("At work", text(profile, R.id.status));
		assertFalse(profile.findViewById(R.id.status).isEnabled());
		assertEquals(View.GONE, profile.findViewById(R.id.save_btn).getVisibility());
	}

	@Test
	public void logoutForgetsTheLoginAndShowsTheLoginButton() {
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		ActivityController<DirectoriesActivity> controller = Robolectric.buildActivity(DirectoriesActivity.class).setup();
		SlideMenuActivity menu = openMenu(controller.get());
		// Row 3 is logout, which runs Utility.onLogout: the login keys are removed, the chat
		// service stops, and the menu finishes and starts the directory.
		choose(menu, 3);
		assertEquals(0, pref.getInt("user_id", 0));
		assertNull(pref.getString("username", null));
		assertEquals(QBSessionService.class.getName(), shadowOf(menu).getNextStoppedService().getComponent().getClassName());
		assertTrue(menu.isFinishing());
		assertEquals(DirectoriesActivity.class.getName(), started(menu));
		// The open directory shows the login button again only after a pause and resume.
		controller.pause().resume();
		assertEquals(View.VISIBLE, bar(controller.get(), R.id.login_btn).getVisibility());
		assertEquals(View.GONE, bar(controller.get(), R.id.slide_menu_btn).getVisibility());
	}

	@Test
	public void chatSessionReportsTheChatId() {
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		DirectoriesActivity dir = Robolectric.setupActivity(DirectoriesActivity.class);
		// A stored login makes the directory start QBSessionService; the test builds the service
		// from that intent itself.
		Intent intent = shadowOf(dir).getNextStartedService();
		assertEquals(QBSessionService.class.getName(), intent.getComponent().getClassName());
		ServiceController<QBSessionService> service = Robolectric.buildService(QBSessionService.class, intent).create();
		assertTrue(QBSessionService.isRunning);
		// On creation the service reports its chat id to api_update_qb.php; that id must be
		// non-zero and must match the saved qb_id.
		TestSupport.waitFor(() -> DirectoryApiServer.lastParams("api_update_qb.php") != null);
		Map<String, String> sent = DirectoryApiServer.lastParams("api_update_qb.php");
		assertEquals("1", sent.get("User_ID"));
		assertNotEquals("0", sent.get("QB_User_ID"));
		assertEquals(sent.get("QB_User_ID"), "" + pref.getInt("qb_id", 0));
		service.destroy();
		assertFalse(QBSessionService.isRunning);
	}

	@Test
	public void badTimestampEndsInTheExitDialog() {
		TestSupport.loginAs(1, "anna", "anna123", "Anna Berg");
		QBService.STATUS = "bad timestamp";
		DirectoriesActivity dir = Robolectric.setupActivity(DirectoriesActivity.class);
		// With STATUS set to "bad timestamp", the directory starts no chat service and shows the
		// bad-time dialog instead.
		assertNull(shadowOf(dir).getNextStartedService());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.bad_time_message), shadowOf(dialog).getMessage());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The button's listener runs from a message posted to the main looper, so the looper is
		// idled before the ExitActivity launch is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ExitActivity.class.getName(), started(dir));
	}
}
