/*
 * Fills a grid of photo thumbnails. Each thumbnail path is loaded through a sampling image loader
 * with a placeholder, and cells are recycled through a holder kept in the view tag.
 */
package com.mivolia.directory.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mivolia.directory.R;
import com.mivolia.directory.models.Photo;
import com.mivolia.directory.util.BuzzAppImageLoader;

import java.util.List;

public class PhotosAdapter extends ArrayAdapter<Photo> {

	private List<Photo> list;
	private int resource;
	private BuzzAppImageLoader iLoader;
	private LayoutInflater inflater;

	public PhotosAdapter(Context context, int resource, List<Photo> objects) {
		super(context, resource, objects);
		list = objects;
		this.resource = resource;
		inflater = LayoutInflater.from(context);
		iLoader = new BuzzAppImageLoader(context);
		iLoader.isSample = true;
		iLoader.stub_id = R.drawable.album_thumb;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			// The holder is made only for a fresh cell; reused cells read it back from the tag on
			// the next line.
			Holder holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			convertView.setTag(holder);
		}
		Holder holder = (Holder) convertView.getTag();
		Photo p = list.get(position);
		// A photo with an empty thumbnail path shows the app icon instead of going through the
		// loader.
		if (p.imageThumbPath.isEmpty()) {
			holder.imageView.setImageResource(R.drawable.ic_launcher);
		} else {
			iLoader.DisplayImage(p.imageThumbPath, holder.imageView);
		}
		return convertView;
	}

	private class Holder {
		ImageView imageView;
	}
}
