/*
 * Shows each category's title in a row inflated from the given layout, whose root must be a
 * TextView.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivolia.directory.models.MainCategory;

import java.util.List;

/**
 * Category list rows showing each category's title.
 */
public class MainCategoryListAdapter extends ArrayAdapter<MainCategory> {
	private LayoutInflater inflater;
	private int resource;
	private List<MainCategory> list;

	public MainCategoryListAdapter(Context context, int resource, List<MainCategory> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.list = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		// Gravity and padding are set only when inflating; a recycled row already carries them, so
		// only its text changes. The padding is 10 raw pixels per side, not scaled by density.
		if (convertView == null) {
			textView = (TextView) inflater.inflate(resource, null);
			textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			textView.setPadding(10, 10, 10, 10);
		} else {
			textView = (TextView) convertView;
		}
		textView.setText(list.get(position).title);
		return textView;
	}
}
