package com.brimerix.customgallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.mivolia.directory.util.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the pictures of the device's DCIM and Pictures folders; the one tapped goes back as extra "path".
 */
public class CustomGalleryActivity extends Activity {
	private List<String> paths = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wtd_activity_custom_gallery);

		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));

		GridView grid = (GridView) findViewById(R.id.gcGridViewServices);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.wtd_galleryitem, parent, false);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(paths.get(position), opts);
				opts.inSampleSize = Utility.calculateInSampleSize(opts, 120, 120);
				opts.inJustDecodeBounds = false;
				((ImageView) convertView.findViewById(R.id.gcImageViewService))
						.setImageBitmap(BitmapFactory.decodeFile(paths.get(position), opts));
				return convertView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
				finish();
			}
		});
	}

	private void addImages(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files) {
			String name = f.getName().toLowerCase();
			if (f.isDirectory())
				addImages(f);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				paths.add(f.getAbsolutePath());
		}
	}
}
