/*
 * Shows a swipeable pager of photos opened at the index given by "current". A "classified_photos"
 * extra supplies path strings that are wrapped into new Photo objects. Otherwise a Photo list is
 * read from "photos", and the adapter is set to display from "device" when a "chat_photos" key is
 * present.
 */
package com.mivolia.directory;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.mivolia.directory.adapters.PhotoPreviewAdapter;
import com.mivolia.directory.models.Photo;

import java.util.ArrayList;

public class FullPreviewActivity extends BaseActivity {

	private int current;
	private ArrayList<Photo> list = new ArrayList<Photo>();
	private SharedPreferences pref;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview_full);

		pref = PreferenceManager.getDefaultSharedPreferences(getContext());

		Bundle extra = getIntent().getExtras();
		// getInt yields 0 when the key is absent, so the pager then starts at the first photo.
		current = extra.getInt("current");

		PhotoPreviewAdapter fpAdapter;
		if (extra.containsKey("classified_photos")) {

			ArrayList<String> paths = (ArrayList) extra.getParcelableArrayList("classified_photos");
			for (String path : paths) {
				Photo p = new Photo();
				p.imagePath = path;
				list.add(p);
			}

			fpAdapter = new PhotoPreviewAdapter(getContext(), list);
		} else if (extra.containsKey("chat_photos")) {
			// "chat_photos" only acts as a flag here; the photos themselves still come from the
			// "photos" extra.
			list = extra.getParcelableArrayList("photos");
			fpAdapter = new PhotoPreviewAdapter(getContext(), list);
			fpAdapter.setDisplayFrom("device");
		} else {
			list = extra.getParcelableArrayList("photos");
			fpAdapter = new PhotoPreviewAdapter(getContext(), list);
		}


		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(fpAdapter);
		// true asks the pager to scroll smoothly to the starting page.
		pager.setCurrentItem(current, true);
	}
	
	private FullPreviewActivity getContext() {
		return this;
	}
}
