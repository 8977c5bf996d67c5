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
	private HashMap<String, Future<?>> queue;
	private ExecutorService executorService;
	private OnDownloadListener callback;

	public DownloadManager(Context context, OnDownloadListener callback) {
		queue = new HashMap<String, Future<?>>();
		executorService = Executors.newFixedThreadPool(5);
		this.callback = callback;
	}

	public void queueFile(ProgressBar progressBar, Object object, File file, String url) {

		DownloadToLoad photoToLoad = new DownloadToLoad(progressBar, object, file, url);

		DownloadLoader pl = new DownloadLoader(photoToLoad);
		Future<?> future = executorService.submit(pl);
		queue.put(url, future);
	}

	public void abort(String url) {
		if (queue.containsKey(url)) {
			queue.get(url).cancel(true);
			queue.remove(url);
		}
	}

	class DownloadLoader implements Runnable {
		private DownloadToLoad photoToLoad = null;
		private FileOutputStream fileOutput = null;
		private HttpURLConnection urlConnection = null;
		private InputStream inputStream = null;
		private boolean isComplete;
		private String message;

		DownloadLoader(DownloadToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		@Override
		public void run() {
			try {
				URL u = new URL(photoToLoad.url);
				urlConnection = (HttpURLConnection) u.openConnection();
				photoToLoad.file.createNewFile();
				urlConnection.connect();
				fileOutput = new FileOutputStream(photoToLoad.file);
				inputStream = urlConnection.getInputStream();
				int totalSize = urlConnection.getContentLength();
				int downloadedSize = 0;
				byte[] buffer = new byte[1024];
				int bufferLength = 0;
				photoToLoad.progressBar.setMax(totalSize);
				while ((bufferLength = inputStream.read(buffer)) > 0) {
					fileOutput.write(buffer, 0, bufferLength);
					downloadedSize += bufferLength;
					photoToLoad.progressBar.setProgress(downloadedSize);
				}
				// a size of -1: the server sent no length, so the whole stream is the file
				if (totalSize == -1 || totalSize == photoToLoad.file.length()) {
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
			BitmapDisplayer bd = new BitmapDisplayer(photoToLoad, isComplete, message);
			Activity a = (Activity) photoToLoad.progressBar.getContext();
			a.runOnUiThread(bd);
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

	private class BitmapDisplayer implements Runnable {
		private Object object;
		private File file;
		private boolean isComplete;
		private ProgressBar progressBar;
		private String message = "", url = "";

		public BitmapDisplayer(DownloadToLoad photoToLoad, boolean isComplete, String message) {
			this.isComplete = isComplete;
			this.progressBar = photoToLoad.progressBar;
			this.message = message;
			this.file = photoToLoad.file;
			this.object = photoToLoad.object;
			this.url = photoToLoad.url;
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
