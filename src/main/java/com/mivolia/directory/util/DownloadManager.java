/*
 * Downloads files on a fixed pool of five worker threads and reports outcomes on the UI thread.
 * queueFile bundles the bar, the caller's tag object, the target file and the URL into a
 * DownloadToLoad, submits a DownloadLoader, and keeps its Future in queue under the URL so abort
 * can cancel it. Each loader streams the body into the file while moving the ProgressBar, then
 * posts a ResultReporter through the bar's Activity, which calls the listener and drops the URL
 * from queue. queue is changed both by callers of queueFile and abort and by the UI thread.
 */
package com.mivolia.directory.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ProgressBar;

import com.mivolia.directory.listeners.OnDownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager {
	private static final String TAG = DownloadLoader.class.getSimpleName();
	/**
	 * Keyed by URL, so queuing the same URL twice replaces the first Future, and abort then
	 * reaches only the latest one.
	 */
	private HashMap<String, Future<?>> queue;
	private ExecutorService executorService;
	private OnDownloadListener callback;

	public DownloadManager(Context context, OnDownloadListener callback) {
		queue = new HashMap<String, Future<?>>();
		executorService = Executors.newFixedThreadPool(5);
		this.callback = callback;
	}

	public void queueFile(ProgressBar progressBar, Object object, File file, String url) {

		DownloadToLoad download = new DownloadToLoad(progressBar, object, file, url);

		DownloadLoader loader = new DownloadLoader(download);
		Future<?> future = executorService.submit(loader);
		queue.put(url, future);
	}

	public void abort(String url) {
		if (queue.containsKey(url)) {
			// cancel(true) interrupts the worker if it is running; a task cancelled before it
			// starts never runs, so no ResultReporter fires for it.
			queue.get(url).cancel(true);
			queue.remove(url);
		}
	}

	class DownloadLoader implements Runnable {
		private DownloadToLoad download = null;
		private FileOutputStream fileOutput = null;
		private HttpURLConnection urlConnection = null;
		private InputStream inputStream = null;
		private boolean isComplete;
		private String message;

		DownloadLoader(DownloadToLoad download) {
			this.download = download;
		}

		@Override
		public void run() {
			try {
				URL u = new URL(download.url);
				urlConnection = (HttpURLConnection) u.openConnection();
				download.file.createNewFile();
				urlConnection.connect();
				fileOutput = new FileOutputStream(download.file);
				inputStream = urlConnection.getInputStream();
				// getContentLength gives -1 when the server sends no length, and the bar's max is
				// then set to -1.
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				download.progressBar.setMax(totalSize);
				// read returns -1 at the end of the stream, which ends the loop.
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					download.progressBar.setProgress(downloadedSize);
				}
				// a size of -1: the server sent no length, so the whole stream is the file
				if (totalSize == -1 || totalSize == download.file.length()) {
					isComplete = true;
					message = "Download complete";
				}
				else {
					isComplete = false;
					message = "Download failed";
				}
			}
			catch (Exception e) {
				e.printStackTrace();
				isComplete = false;
				message = "Download failed";
			}
			finally {
				try {
					if (fileOutput != null)
						fileOutput.close();
					if (inputStream != null)
						inputStream.close();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				if (urlConnection != null)
					urlConnection.disconnect();
			}
			ResultReporter reporter = new ResultReporter(download, isComplete, message);
			// The bar's context must be an Activity, because the result reaches the listener only
			// through runOnUiThread.
			Activity a = (Activity) download.progressBar.getContext();
			a.runOnUiThread(reporter);
		}

	}

	private class DownloadToLoad {
		private ProgressBar progressBar;
		private Object object;
		private String url;
		private File file;

		public DownloadToLoad(ProgressBar p, Object object, File file, String url) {
			this.file = file;
			this.progressBar = p;
			this.object = object;
			this.url = url;
		}
	}

	private class ResultReporter implements Runnable {
		private Object object;
		private File file;
		private boolean isComplete;
		private ProgressBar progressBar;
		private String message = "", url = "";

		public ResultReporter(DownloadToLoad download, boolean isComplete, String message) {
			this.isComplete = isComplete;
			this.progressBar = download.progressBar;
			this.message = message;
			this.file = download.file;
			this.object = download.object;
			this.url = download.url;
		}

		@Override
		public void run() {
			if (isComplete)
				callback.onDownloadCompleted(object, file);
			else
				callback.onDownloadFailed(object, message);

			// clean map once the download has finished
			if (queue.containsKey(url))
				queue.remove(url);
		}
	}

}
