/*
 * Pages through full-size photos in a ViewPager, each page a zoomable image with a progress
 * spinner. Remote images, and every image when displayFrom is "server", go through the image
 * loader. Local files are decoded here, scaled down and kept in an in-memory LRU cache keyed by
 * path, so revisiting a page reuses the bitmap.
 */
package com.mivolia.directory.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mivolia.directory.R;
import com.mivolia.directory.customviews.TouchImageView;
import com.mivolia.directory.models.Photo;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.Utility;

import java.util.ArrayList;

public class PhotoPreviewAdapter extends PagerAdapter {
	private static final String TAG = PhotoPreviewAdapter.class.getSimpleName();
	private ArrayList<Photo> list = new ArrayList<Photo>();
	private BuzzAppImageLoader iLoader;
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Any value other than "server" turns on local-file handling for paths that do not start with
	 * "http".
	 */
	private String displayFrom = "server";
	private LruCache<String, Bitmap> lThumbMap;

	public PhotoPreviewAdapter(Activity activity, ArrayList<Photo> list) {
		iLoader = new BuzzAppImageLoader(activity);
		iLoader.stub_id = R.drawable.album_thumb;
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
		lThumbMap = new LruCache<String, Bitmap>(Utility.cacheSize());
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view = inflater.inflate(R.layout.custom_imageview, null);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress);
		TouchImageView imageView = (TouchImageView) view.findViewById(R.id.imgDisplay);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		
		Photo photo = list.get(position);
		if (displayFrom.equals("server")) {
			iLoader.DisplayImage(photo.imagePath, imageView, progressBar);
		} else {
			if (photo.imagePath.startsWith("http")) {
				iLoader.DisplayImage(photo.imagePath, imageView, progressBar);
			} else {
				// Local decoding happens right here on the calling thread, so the spinner is
				// hidden at once.
				progressBar.setVisibility(View.GONE);
				if (lThumbMap.get(photo.imagePath) != null) {
					Bitmap bmp = lThumbMap.get(photo.imagePath);
					imageView.setImageBitmap(bmp);
				} else {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// The first pass reads only the image's dimensions. calculateInSampleSize uses
					// them to pick a reduction factor toward 500 by 500 before the real decode.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(photo.imagePath, opts);
					opts.inSampleSize = Utility.calculateInSampleSize(opts, 500, 500);
					opts.inJustDecodeBounds = false;
					try {
						// decodeFile returns null for an unreadable file, so copy then throws and
						// the catch leaves the page without an image. The copy is a mutable
						// RGB_565 bitmap, which uses two bytes per pixel.
						Bitmap bmp = BitmapFactory.decodeFile(photo.imagePath, opts).copy(Bitmap.Config.RGB_565, true);
						imageView.setImageBitmap(bmp);
						lThumbMap.put(photo.imagePath, bmp);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		((ViewPager) collection).addView(view, 0);
		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison
		// matches a page to its view.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved or restored across recreation.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	public void setDisplayFrom(String displayFrom) {
		this.displayFrom  = displayFrom;
	}
}
