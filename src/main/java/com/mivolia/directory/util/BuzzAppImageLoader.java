/*
 * Pairs a memory cache and a three-thread pool, both static and shared by all loader instances,
 * with a per-instance file cache dir and view-to-url map. DisplayImage answers from memory on the
 * caller's thread, or queues a worker. The worker reads a local file, a cached download or a fresh
 * download, decodes it (sampled when isSample), caches it in memory and posts back to the main
 * thread. There the view is set only if it still wants that url.
 */
package com.mivolia.directory.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from a URL or a local path: stub_id at once, then the bitmap from the memory
 * cache, the file cache (the app's cache dir) or the network, loaded in the background.
 */
public class BuzzAppImageLoader {
	/** The drawable shown while loading and when the image cannot be had; 0 shows none. */
	public int stub_id;
	/** Scales the image down to about REQUIRED_SIZE pixels a side. */
	public boolean isSample;
	private static final int REQUIRED_SIZE = 200;
	/**
	 * LruCache's default sizeOf is not overridden, so this capacity counts bitmaps, not bytes.
	 */
	private static LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(Utility.cacheSize());
	/**
	 * At most three loads run at once across all loaders; later requests wait in the queue.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	private File cacheDir;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** The url each view was last asked to show; a recycled view shows only its latest one. */
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public BuzzAppImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void DisplayImage(String url, ImageView imageView) {
		DisplayImage(url, imageView, null);
	}

	public void DisplayImage(final String url, final ImageView imageView, final ProgressBar progressBar) {
		// Recorded before any early return so that a late result for an older url sees the
		// mismatch. String.valueOf turns null into "null", so the check below never compares
		// against null.
		imageViews.put(imageView, String.valueOf(url));
		// Sampled and full-size bitmaps of one url are cached apart; for example, "a.jpg" is
		// stored under "s:a.jpg" when isSample is set and under "a.jpg" otherwise.
		final String key = (isSample ? "s:" : "") + url;
		Bitmap bitmap = memoryCache.get(key);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);
			return;
		}
		// Set before the load so a recycled view never keeps showing its previous image.
		if (stub_id != 0)
			imageView.setImageResource(stub_id);
		else
			imageView.setImageDrawable(null);
		if (progressBar != null)
			progressBar.setVisibility(View.VISIBLE);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmp = getBitmap(url);
				// A failed load is not cached, so the next request tries again.
				if (bmp != null)
					memoryCache.put(key, bmp);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Dropped when the view has since been asked for another url, so the newer
						// request alone controls the view and its progress bar.
						if (!String.valueOf(url).equals(imageViews.get(imageView)))
							return;
						if (progressBar != null)
							progressBar.setVisibility(View.GONE);
						if (bmp != null)
							imageView.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		if (url == null || url.isEmpty())
			return null;
		// Anything not starting with "http" is read as a local file path and is never copied into
		// the cache dir.
		if (!url.startsWith("http"))
			return decodeFile(new File(url));
		// The file name is the url's hashCode in decimal; for example, a hash of -12345 gives a
		// file named "-12345".
		File f = new File(cacheDir, String.valueOf(url.hashCode()));
		Bitmap b = decodeFile(f);
		if (b != null)
			return b;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setInstanceFollowRedirects(true);
			// Redirects are followed, but a final status other than 200 gives no image and writes
			// no file.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1;)
				os.write(buffer, 0, n);
			os.close();
			is.close();
			conn.disconnect();
			b = decodeFile(f);
			// A download that does not decode is deleted so it is not later read as a cache hit.
			if (b == null)
				f.delete();
			return b;
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is deleted so a truncated image is never decoded from the
			// cache later.
			f.delete();
			return null;
		}
	}

	private Bitmap decodeFile(File f) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (isSample) {
				// The first pass reads only the dimensions. calculateInSampleSize then picks a
				// divisor against 200 by 200, and the second pass decodes at that reduced size.
				options.inJustDecodeBounds = true;
				decode(f, options);
				options.inSampleSize = Utility.calculateInSampleSize(options, REQUIRED_SIZE, REQUIRED_SIZE);
				options.inJustDecodeBounds = false;
			}
			// decodeStream returns null for data it cannot decode instead of throwing, so such a
			// file also yields null.
			return decode(f, options);
		} catch (IOException e) {
			// not there or unreadable
			return null;
		}
	}

	private static Bitmap decode(File f, BitmapFactory.Options options) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(f));
		try {
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			// Closed even when decoding throws.
			is.close();
		}
	}
}
