/*
 * Application class that initialises the Smack chat library with the application context once per
 * process, before any activity is created.
 */
package com.mivolia.directory;

import android.app.Application;
import android.content.Context;

import com.quickblox.module.chat.smack.SmackAndroid;

public class BuzzAppDirectory extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
        SmackAndroid.init(getApplicationContext());
    }
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
