package com.mivolia.directory.adapters;

import android.content.Context;

import com.mivolia.directory.models.Countries;

import java.util.List;

/**
 * Spinner over sub-locations: a state is a Countries too, shown by its name.
 */
public class DirStatesSpinnerAdapter extends DirCountriesSpinnerAdapter {

	public DirStatesSpinnerAdapter(Context context, int resource, List<Countries> objects) {
		super(context, resource, objects);
	}
}
