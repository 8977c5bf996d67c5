package com.mivolia.directory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivolia.directory.stubserver.DirectoryApiServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared test helpers: the stand-in server, waiting for background work, and a logged-in user.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts (once) and reseeds the stand-in web API server. */
	public static void server() {
		DirectoryApiServer.start();
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Stores a login as LoginActivity would, for a user of the seed data. */
	public static void loginAs(int userId, String userName, String password, String name) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("user_id", userId).putString("username", userName)
				.putString("password", password).putString("name", name).commit();
	}
}
