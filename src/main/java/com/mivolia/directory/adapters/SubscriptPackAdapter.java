/*
 * Supplies each subscription package's name as the label LabelSpinnerAdapter writes into the
 * closed spinner and every drop-down row.
 */
package com.mivolia.directory.adapters;

import android.content.Context;

import com.mivolia.directory.models.DirectorySubscriptPackage;

import java.util.List;

/**
 * Spinner over subscription packages, showing each pack's name.
 */
public class SubscriptPackAdapter extends LabelSpinnerAdapter<DirectorySubscriptPackage> {

	public SubscriptPackAdapter(Context context, int resource, List<DirectorySubscriptPackage> objects) {
		super(context, resource, objects);
	}

	@Override
	protected String label(DirectorySubscriptPackage item) {
		return item.name;
	}
}
