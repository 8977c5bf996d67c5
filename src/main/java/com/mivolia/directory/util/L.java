package com.mivolia.directory.util;

import android.util.Log;

import com.mivolia.directory.BuildConfig;

/**
 * Debug logging; silent in a release build, since callers log whole server replies.
 */
public class L {

	private static final String TAG = "BuzzApp";

	public static void e(String message) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, String.valueOf(message));
	}
}
