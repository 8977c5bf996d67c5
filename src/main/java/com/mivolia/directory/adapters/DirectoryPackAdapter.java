package com.mivolia.directory.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.mivolia.directory.R;

import java.util.List;

/**
 * Spinner over the browse modes (R.array.dirsel): the resource layout when closed,
 * spinner_item_view_dropdown when open.
 */
public class DirectoryPackAdapter extends ArrayAdapter<String> {
	public DirectoryPackAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
		setDropDownViewResource(R.layout.spinner_item_view_dropdown);
	}
}
