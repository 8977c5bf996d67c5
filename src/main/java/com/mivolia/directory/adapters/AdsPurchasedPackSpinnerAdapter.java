/*
 * Feeds a spinner of purchased ad packages. Each package is labelled with its title, then its
 * available and maximum banner counts, and any package with no banners left is greyed out and
 * cannot be picked. The closed spinner face and the open dropdown rows share the same text and
 * enabled rules, but they are inflated from different layouts.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivolia.directory.R;
import com.mivolia.directory.models.AdsPackage;

import java.util.ArrayList;

public class AdsPurchasedPackSpinnerAdapter extends ArrayAdapter<AdsPackage> implements SpinnerAdapter {
	private LayoutInflater inflater;
	private int resource;
	private ArrayList<AdsPackage> list = new ArrayList<AdsPackage>();
	
	public AdsPurchasedPackSpinnerAdapter(Context context, int resource, ArrayList<AdsPackage> objects ) {
		super(context, resource, objects);
		inflater = LayoutInflater.from(context);
		this.resource = resource;
		this.list = objects;
	}
	
	/**
	 * Disabled positions cannot be chosen in the dropdown. A pack with available_banners of 0
	 * cannot be selected, while one with 1 or more can.
	 */
	@Override
	public boolean isEnabled(int position) {
		AdsPackage pack = list.get(position);
		if (pack.available_banners == 0) {
			return false;
		}
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// The closed face always uses the dropdown item layout, not the resource passed to the
			// constructor.
			textView = (TextView) inflater.inflate(R.layout.spinner_item_view_dropdown, null);
		} else {
			textView = (TextView) convertView;
		}

		AdsPackage pack = list.get(position);
		// For a title "Gold" with 2 of 5 banners left, this shows "Gold (2/5)".
		textView.setText(pack.title + " ("+pack.available_banners+"/"+pack.max_allowed_banners+")");
		if (pack.available_banners == 0) {
			textView.setEnabled(false);
		} else {
			textView.setEnabled(true);
		}
		return textView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView == null) {
			// Open dropdown rows use the layout resource given to the constructor.
			textView = (TextView) inflater.inflate(resource, null);
		} else {
			textView = (TextView) convertView;
		}

		AdsPackage pack = list.get(position);
		textView.setText(pack.title + " ("+pack.available_banners+"/"+pack.max_allowed_banners+")");
		if (pack.available_banners == 0) {
			textView.setEnabled(false);
		} else {
			textView.setEnabled(true);
		}
		
		return textView;
	}

}
