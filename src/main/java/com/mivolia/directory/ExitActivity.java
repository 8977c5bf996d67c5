/*
 * Finishes itself right after creation and shows nothing.
 */
package com.mivolia.directory;

import android.app.Activity;
import android.os.Bundle;

public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
