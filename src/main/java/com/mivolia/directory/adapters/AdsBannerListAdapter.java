/*
 * Binds each banner of the given list into a row of the given layout with its title and thumbnail.
 * One image loader is shared by every row; it samples images down and shows album_thumb until the
 * bitmap arrives.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.directory.R;
import com.mivolia.directory.models.AdsBanner;
import com.mivolia.directory.util.BuzzAppImageLoader;

import java.util.List;

/**
 * Grid items of the user's banners: the banner's thumbnail and title.
 */
public class AdsBannerListAdapter extends ArrayAdapter<AdsBanner> {
	private int resource;
	private List<AdsBanner> list;
	private LayoutInflater inflater;
	private BuzzAppImageLoader iLoader;

	public AdsBannerListAdapter(Context context, int resource, List<AdsBanner> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.list = objects;
		inflater = LayoutInflater.from(context);
		iLoader = new BuzzAppImageLoader(context);
		iLoader.isSample = true;
		iLoader.stub_id = R.drawable.album_thumb;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(resource, null);
		AdsBanner banner = list.get(position);
		((TextView) convertView.findViewById(R.id.title)).setText(banner.title);
		iLoader.DisplayImage(banner.bannerImageThumb, (ImageView) convertView.findViewById(R.id.imageView));
		return convertView;
	}
}
