/*
 * Supplies each Countries item's countryName as the label shown in the closed spinner and the
 * drop-down; DirStatesSpinnerAdapter inherits this label unchanged.
 */
package com.mivolia.directory.adapters;

import android.content.Context;

import com.mivolia.directory.models.Countries;

import java.util.List;

/**
 * Spinner over locations, showing each one's name.
 */
public class DirCountriesSpinnerAdapter extends LabelSpinnerAdapter<Countries> {

	public DirCountriesSpinnerAdapter(Context context, int resource, List<Countries> objects) {
		super(context, resource, objects);
	}

	@Override
	protected String label(Countries item) {
		return item.countryName;
	}
}
