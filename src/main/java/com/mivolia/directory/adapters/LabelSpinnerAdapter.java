/*
 * Lets a spinner show typed model objects. ArrayAdapter inflates or recycles each row as usual,
 * then the subclass's label replaces the text it set, both in the closed view and in every
 * drop-down row.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivolia.directory.R;

import java.util.List;

/**
 * Spinner over models that shows each one's label: the resource layout when closed,
 * spinner_item_view_dropdown when open.
 */
public abstract class LabelSpinnerAdapter<T> extends ArrayAdapter<T> {

	public LabelSpinnerAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		setDropDownViewResource(R.layout.spinner_item_view_dropdown);
	}

	protected abstract String label(T item);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setLabel(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setLabel(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * The row layout's root must be a TextView, or this cast fails. The label overwrites the
	 * toString text ArrayAdapter wrote a moment before.
	 */
	private View setLabel(View view, int position) {
		((TextView) view).setText(label(getItem(position)));
		return view;
	}
}
