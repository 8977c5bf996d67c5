package com.mivolia.directory;

import static android.view.MotionEvent.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory.Options;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivolia.directory.adapters.PhotosAdapter;
import com.mivolia.directory.listeners.OnDownloadListener;
import com.mivolia.directory.models.Photo;
import com.mivolia.directory.util.DownloadManager;
import com.mivolia.directory.util.Utility;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	/**
	 * Base URL for seeded uploads. File names are appended to it, and the matching server paths
	 * (/directory/uploads/...) are what answer() overrides.
	 */
	private static final String UP = "http://api.example/directory/uploads/";

	@Before
	public void setUp() {
		// Besides starting the server, this drops any answer() overrides left by an earlier test,
		// such as the 404 for late.png.
		TestSupport.server();
		// Robolectric's FakeMediaProvider refuses _data, which MediaStore takes from targetSdk 22 apps
		ShadowContentResolver.registerProviderInternal("media", null);
	}

	/**
	 * Writes an all-black RGB PNG (TYPE_INT_RGB starts zeroed) under a fresh temp name, so each
	 * call yields a distinct device file with known dimensions.
	 */
	private static File png(int w, int h) throws Exception {
		File f = File.createTempFile("img", ".png", RuntimeEnvironment.getApplication().getFilesDir());
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	private static byte[] seed(String name) throws Exception {
		return Files.readAllBytes(new File("stubs/server/uploads", name).toPath());
	}

	/**
	 * Yields null both when there is no drawable yet and when the drawable is not a bitmap, so
	 * waits on it keep looping until a real image is set.
	 */
	private static Bitmap bitmap(ImageView v) {
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
	}

	/**
	 * thumbPath is set to the same path as path, and isGroup is only added for group chats, so its
	 * absence is the one-to-one case. setup() drives the activity through create, start and
	 * resume.
	 */
	private static FullImageActivity fullImage(String path, boolean group) {
		Intent i = new Intent().putExtra("path", path).putExtra("thumbPath", path).putExtra("chatID", "7");
		if (group)
			i.putExtra("isGroup", true);
		return Robolectric.buildActivity(FullImageActivity.class, i).setup().get();
	}

	/** The result on back: null when cancelled. */
	private static Intent back(FullImageActivity a) {
		ProgressBar p = (ProgressBar) a.findViewById(R.id.progress);
		// Back is pressed only once the progress bar is gone and a bitmap is displayed, so the
		// result read below belongs to a finished load.
		TestSupport.waitFor(() -> p.getVisibility() == View.GONE && bitmap((ImageView) a.findViewById(R.id.imageView)) != null);
		a.onBackPressed();
		// Any code other than RESULT_OK, including the default cancelled code, maps to null.
		return shadowOf(a).getResultCode() == Activity.RESULT_OK ? shadowOf(a).getResultIntent() : null;
	}

	@Test
	public void fullImageShowsLocalFileOrDownloadsRemoteOneAndReturnsItsPath() throws Exception {
		// A local file needs no download, so leaving the screen reports nothing.
		assertEquals(null, back(fullImage(png(64, 48).getPath(), false)));

		// A remote image is saved as media/images/IMG-<digits and dashes>.png with the seed's
		// exact bytes, and the original URL and chat id come back with it.
		Intent data = back(fullImage(UP + "red.png", false));
		File f = new File(data.getStringExtra("path"));
		assertTrue(f.getParent().endsWith("/media/images") && f.getName().matches("IMG-[0-9-]+\\.png"));
		assertArrayEquals(seed("red.png"), Files.readAllBytes(f.toPath()));
		assertEquals(UP + "red.png 7", data.getStringExtra("original") + " " + data.getStringExtra("chatID"));
		// The first insert registers the saved file in MediaStore's external images table, with
		// its path in _data.
		InsertStatement media = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements().get(0);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media.getUri());
		assertEquals(f.getPath(), media.getContentValues().getAsString("_data"));
		// The most recent broadcast carries the saved file's URI.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Uri.fromFile(f), sent.get(sent.size() - 1).getData());
	}

	@Test
	public void failedDownloadLeavesNoFileSoTheNextOpenFetchesAgain() throws Exception {
		// The 404 is sent with an empty body. A toast is the only failure signal waited on, and
		// the reopen then succeeds only if no partial file was left to be mistaken for a finished
		// download.
		TestSupport.answer("/directory/uploads/late.png", 404, new byte[0]);
		fullImage(UP + "late.png", true);
		TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
		TestSupport.answer("/directory/uploads/late.png", 200, seed("red.png"));
		Intent data = back(fullImage(UP + "late.png", true));
		assertArrayEquals(seed("red.png"), Files.readAllBytes(new File(data.getStringExtra("path")).toPath()));
	}

	@Test
	public void groupImageIsNamedByUrlHashAndFoundAgain() {
		String url = UP + "green.png";
		Intent data = back(fullImage(url, true));
		// Group images take the URL's hashCode as their name, so reopening the same URL finds the
		// file and returns no result.
		assertTrue(data.getStringExtra("path").endsWith("/media/images/" + url.hashCode() + ".png"));
		assertEquals(null, back(fullImage(url, true)));
	}

	/**
	 * The page on screen is the child whose left edge equals the pager's scroll offset. Null means
	 * no page has been laid out there yet.
	 */
	private static ImageView shownImage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return (ImageView) pager.getChildAt(i).findViewById(R.id.imgDisplay);
		return null;
	}

	/**
	 * Only imagePath is filled on each Photo. With chat_photos set, the paths are read as device
	 * files instead of server URLs.
	 */
	private static ViewPager preview(boolean device, int current, String... paths) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (String path : paths) {
			Photo p = new Photo();
			p.imagePath = path;
			photos.add(p);
		}
		Intent i = new Intent().putParcelableArrayListExtra("photos", photos).putExtra("current", current);
		if (device)
			i.putExtra("chat_photos", true);
		return (ViewPager) Robolectric.buildActivity(FullPreviewActivity.class, i).setup().get().findViewById(R.id.pager);
	}

	@Test
	public void previewPagesThroughServerAndDevicePhotosFromCurrent() throws Exception {
		ViewPager pager = preview(false, 1, UP + "blue.png", UP + "cyan.png");
		assertEquals(1, pager.getCurrentItem());
		TestSupport.waitFor(() -> bitmap(shownImage(pager)) != null);
		// false jumps to page 0 without animation, so the next wait only has to load that page.
		pager.setCurrentItem(0, false);
		TestSupport.waitFor(() -> bitmap(shownImage(pager)) != null);

		ViewPager device = preview(true, 1, UP + "blue.png", png(64, 48).getPath());
		TestSupport.waitFor(() -> shownImage(device) != null);
		// Height 48 shows the 64×48 device file was decoded at full size.
		assertEquals(48, bitmap(shownImage(device)).getHeight());
	}

	@Test
	public void sidewaysPinchInThePagerZoomsAndAOneFingerSwipeTurnsThePage() throws Exception {
		ViewPager pager = preview(true, 1, png(64, 48).getPath(), png(64, 48).getPath());
		TestSupport.waitFor(() -> shownImage(pager) != null);
		ImageView v = shownImage(pager);
		// A pinch from 240 to 360 apart zooms 1.5 times, a drag of 30 pans; the page stays.
		pager.dispatchTouchEvent(touch(ACTION_DOWN, 60, 60));
		// 1 << 8 puts pointer index 1 into the action's index bits, marking the second finger as
		// the one going down.
		pager.dispatchTouchEvent(touch(ACTION_POINTER_DOWN | 1 << 8, 60, 60, 260, 60));
		pager.dispatchTouchEvent(touch(ACTION_MOVE, 50, 60, 290, 60));
		// The expected 1.5 is 360/240, not 360/200, so the scale is measured from the spacing at
		// the first move, not from the spacing at pointer down.
		pager.dispatchTouchEvent(touch(ACTION_MOVE, 10, 60, 370, 60));
		pager.dispatchTouchEvent(touch(ACTION_POINTER_UP | 1 << 8, 10, 60, 370, 60));
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		assertEquals(1.5f, m[Matrix.MSCALE_X], 0.01f);
		float x = m[Matrix.MTRANS_X];
		// Only pointer 0 remains, moving from 10 to 40: a 30 px pan, which the zoomed image
		// absorbs without turning the page.
		pager.dispatchTouchEvent(touch(ACTION_MOVE, 40, 60));
		pager.dispatchTouchEvent(touch(ACTION_UP, 40, 60));
		v.getImageMatrix().getValues(m);
		assertEquals(x + 30, m[Matrix.MTRANS_X], 0.01f);
		assertEquals(1, pager.getCurrentItem());

		for (int action : new int[] { ACTION_DOWN, ACTION_MOVE, ACTION_MOVE, ACTION_UP })
			pager.dispatchTouchEvent(touch(action, action == ACTION_DOWN ? 20 : 300, 60));
		assertEquals(0, pager.getCurrentItem());
	}

	/**
	 * Coordinates come as x,y pairs, one pointer per pair, with ids equal to their index; an odd
	 * trailing value is ignored. All times, meta state, device and flags are zero, and the
	 * precisions are 1.
	 */
	private static MotionEvent touch(int action, float... xy) {
		PointerProperties[] pp = new PointerProperties[xy.length / 2];
		PointerCoords[] pc = new PointerCoords[xy.length / 2];
		for (int i = 0; i < pp.length; i++) {
			pp[i] = new PointerProperties();
			pp[i].id = i;
			pc[i] = new PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, pp.length, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void devicePhotoIsSampledToKeepBothSidesAtLeast500() throws Exception {
		ViewPager pager = preview(true, 0, png(2000, 1200).getPath());
		TestSupport.waitFor(() -> shownImage(pager) != null);
		// For 2000×1200, a sample size of 2 gives 1000×600 with both sides at least 500. A size of
		// 4 would give 500×300, below 500 on the short side.
		assertEquals(1000, bitmap(shownImage(pager)).getWidth());
		Options o = new Options();
		o.outWidth = 1000;
		o.outHeight = 999;
		// Halving 1000×999 would give 500×499, just under the requested 500, so the sample size
		// stays 1.
		assertEquals(1, Utility.calculateInSampleSize(o, 500, 500));
	}

	@Test
	public void photoGridShowsThumbnailsAndLauncherIconForEmptyOne() {
		Activity a = Robolectric.setupActivity(Activity.class);
		Photo p = new Photo();
		p.imageThumbPath = UP + "teal.png";
		// activity_fullimage is used as the row layout because it holds an imageView. The second
		// Photo has no thumbnail at all.
		PhotosAdapter adapter = new PhotosAdapter(a, R.layout.activity_fullimage, Arrays.asList(p, new Photo()));
		View row = adapter.getView(0, null, new FrameLayout(a));
		ImageView thumb = (ImageView) row.findViewById(R.id.imageView);
		TestSupport.waitFor(() -> bitmap(thumb) != null);
		// Passing the first row back as convertView must return that same view, so thumb now shows
		// the second photo's fallback icon.
		assertEquals(row, adapter.getView(1, row, null));
		assertEquals(R.drawable.ic_launcher, shadowOf(thumb.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void downloadManagerFetchesWithProgressAndFailsForMissingFile() throws Exception {
		Activity a = Robolectric.setupActivity(Activity.class);
		ProgressBar bar = new ProgressBar(a, null, android.R.attr.progressBarStyleHorizontal);
		// Slot 0 records completion as tag:file name, and slot 1 records failure as tag:message.
		String[] done = new String[2];
		DownloadManager dm = new DownloadManager(a, new OnDownloadListener() {
			public void onDownloadCompleted(Object tag, File file) {
				done[0] = tag + ":" + file.getName();
			}

			public void onDownloadFailed(Object tag, String msg) {
				done[1] = tag + ":" + msg;
			}
		});
		File f = new File(a.getFilesDir(), "y.png");
		dm.queueFile(bar, "a", f, UP + "yellow.png");
		TestSupport.waitFor(() -> done[0] != null);
		byte[] seed = seed("yellow.png");
		assertArrayEquals(seed, Files.readAllBytes(f.toPath()));
		// The final progress and the bar's max both equal the byte count when the reply states its
		// length.
		assertEquals("a:y.png " + seed.length, done[0] + " " + bar.getProgress());
		assertEquals(seed.length, bar.getMax());
		dm.queueFile(bar, "b", new File(a.getFilesDir(), "n.png"), UP + "none.png");
		TestSupport.waitFor(() -> done[1] != null);
		assertEquals("b:Download failed", done[1]);
		// a reply without a length
		TestSupport.answer("/directory/uploads/sent.png", 200, seed);
		// Cleared so the next wait sees the third download's completion and not the first one's.
		done[0] = null;
		dm.queueFile(bar, "c", new File(a.getFilesDir(), "c.png"), UP + "sent.png");
		TestSupport.waitFor(() -> done[0] != null);
		assertEquals("c:c.png", done[0]);
	}
}
