/*
 * Lists countries either as plain text rows or as checkboxes, depending on whether a text view id
 * was passed to the constructor. In checkbox mode, the row whose ID is "-1" acts as a select-all
 * switch. Selection lives in each Countries object's isSelected flag, so it survives view
 * recycling.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivolia.directory.models.Countries;

import java.util.ArrayList;
import java.util.List;

public class CountriesListAdapter extends ArrayAdapter<Countries> {
	private LayoutInflater inflater;
	private int resource;
	private List<Countries> list = new ArrayList<Countries>();
	/**
	 * A value of -1 means no id was given, and it selects plain text mode in getView.
	 */
	private int textViewResourceId = -1;

	public CountriesListAdapter(Context context, int resource,
			int textViewResourceId, List<Countries> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.textViewResourceId = textViewResourceId;
		this.list = objects;
	}
	
	public CountriesListAdapter(Context context, int resource,
			List<Countries> objects) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.list = objects;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (textViewResourceId == -1) { 	
			TextView textView;
			if (convertView == null) {
				textView = (TextView) inflater.inflate(resource, null);
				textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				textView.setPadding(10, 10, 10, 10);
			} else {
				textView = (TextView) convertView;
			}
			textView.setText(list.get(position).countryName);
			return textView;
		} else {
			CheckBox chkTextView;
			if (convertView == null) {
				chkTextView = (CheckBox) inflater.inflate(resource, null);
				// The listener is added only when a view is first inflated. It finds its country
				// through the tag, which is reset on every bind, so recycled views act on the row
				// they currently show.
				chkTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Countries c = (Countries)v.getTag();
						c.isSelected = ((CheckBox)v).isChecked();
						if (c.ID.equals("-1")) {
							selectAll(c.isSelected);
						} else {
							// Unchecking any country also unchecks the first item, which assumes
							// the select-all row sits at index 0. For example, with all boxes
							// checked, unchecking one country leaves the others checked but clears
							// select-all.
							if (!c.isSelected && list.get(0).isSelected) {
								list.get(0).isSelected = false;
							}
						}
						notifyDataSetChanged();
					}
				});
			} else {
				chkTextView = (CheckBox) convertView;
			}
			chkTextView.setText(list.get(position).countryName);
			chkTextView.setChecked(list.get(position).isSelected);
			chkTextView.setTag(list.get(position));
			return chkTextView;
		}
	}

	/**
	 * Sets the same flag on every item, including the select-all row itself.
	 */
	protected void selectAll(boolean isSelected) {
		for (Countries c : list) {
			c.isSelected = isSelected;
		}
	}
}
