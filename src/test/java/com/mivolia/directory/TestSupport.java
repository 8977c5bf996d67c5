package com.mivolia.directory;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.mivolia.directory.stubserver.DirectoryApiServer;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Shared test helpers: the stand-in server, waiting for background work, and a logged-in user.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts (once) and reseeds the stand-in web API server, and drops the answers of answer(). */
	public static void server() {
		DirectoryApiServer.start();
		for (String path : answers())
			stub().removeContext(path);
		answers().clear();
	}

	/** Until the next server(), the server answers this path with the status and body, sent without a length. */
	public static void answer(String path, int code, byte[] body) {
		if (answers().remove(path))
			stub().removeContext(path);
		answers().add(path);
		stub().createContext(path, ex -> {
			ex.sendResponseHeaders(code, 0);
			ex.getResponseBody().write(body);
			ex.close();
		});
	}

	private static HttpServer stub() {
		return (HttpServer) System.getProperties().get("com.mivolia.directory.stubserver.server");
	}

	/** The paths answer() took over; kept with the server, which outlives each test's class loader. */
	@SuppressWarnings("unchecked")
	private static List<String> answers() {
		return (List<String>) System.getProperties().computeIfAbsent("com.mivolia.directory.test.answers", k -> new ArrayList<String>());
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

	/** Background work waits for run(); its results reach the screens at the next idle. */
	public static PausedExecutorService paused() {
		PausedExecutorService bg = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(bg);
		return bg;
	}

	public static void run(PausedExecutorService bg) {
		bg.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
