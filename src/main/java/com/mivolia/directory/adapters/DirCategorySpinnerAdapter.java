/*
 * Supplies each MainCategory's title as the label that LabelSpinnerAdapter writes into both the
 * closed spinner and its drop-down rows.
 */
package com.mivolia.directory.adapters;

import android.content.Context;

import com.mivolia.directory.models.MainCategory;

import java.util.List;

/**
 * Spinner over categories, showing each one's title.
 */
public class DirCategorySpinnerAdapter extends LabelSpinnerAdapter<MainCategory> {

	public DirCategorySpinnerAdapter(Context context, int resource, List<MainCategory> objects) {
		super(context, resource, objects);
	}

	@Override
	protected String label(MainCategory item) {
		return item.title;
	}
}
