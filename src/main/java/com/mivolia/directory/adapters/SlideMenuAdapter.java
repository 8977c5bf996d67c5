package com.mivolia.directory.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The slide menu's option labels; each row is the TextView of the given layout.
 */
public class SlideMenuAdapter extends ArrayAdapter<String> {
	public SlideMenuAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
	}
}
