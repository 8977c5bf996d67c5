/*
 * Fills one row of the given layout per package, reusing recycled rows. It sets title, description
 * and price, plus a banners_left text formatted from the available and maximum banner counts.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivolia.directory.R;
import com.mivolia.directory.models.AdsPackage;

import java.util.List;

/**
 * Ad package rows: title, description, price and the banners left of its maximum.
 */
public class AdsPurchasedPackListAdapter extends ArrayAdapter<AdsPackage> {
	private int resource;
	private List<AdsPackage> list;
	private LayoutInflater inflater;

	public AdsPurchasedPackListAdapter(Context context, int resource, List<AdsPackage> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.list = objects;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(resource, null);
		AdsPackage pack = list.get(position);
		((TextView) convertView.findViewById(R.id.packTitle)).setText(pack.title);
		((TextView) convertView.findViewById(R.id.packDesc)).setText(pack.description);
		((TextView) convertView.findViewById(R.id.packPrice)).setText(pack.price);
		((TextView) convertView.findViewById(R.id.packBanners)).setText(getContext().getString(
				R.string.banners_left, pack.available_banners, pack.max_allowed_banners));
		return convertView;
	}
}
