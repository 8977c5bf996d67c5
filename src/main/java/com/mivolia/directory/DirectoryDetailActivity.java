/*
 * Shows the details of one directory entry passed in the serializable "directory" intent extra. It
 * fills the text fields and image, opens the entry's url in a viewing app when the link button is
 * tapped, and hosts a banner ad view that resumes and pauses with the activity. The options menu's
 * chat action is disabled unless the entry is a user. Choosing it opens a chat with that user when
 * a positive "user_id" is stored in default preferences, and the login screen otherwise. The dir
 * field is set in onCreate and read later by the click listener and the menu callbacks.
 */
package com.mivolia.directory;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivolia.directory.customviews.BuzzAppAdView;
import com.mivolia.directory.models.Directories;
import com.mivolia.directory.util.BuzzAppImageLoader;

public class DirectoryDetailActivity extends BaseActivity{
	
	private ActionBar actionBar;
	private BuzzAppAdView adsView;
	private Directories dir;
	private SharedPreferences pref;
	
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_directory_detail);

		pref = PreferenceManager.getDefaultSharedPreferences(getContext());
		
		// The extra must be present: dir is dereferenced here, in the link listener and in both
		// menu callbacks.
		dir = (Directories) getIntent().getExtras().getSerializable("directory");

		actionBar = getActionBar();
		if (actionBar != null) {

			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

			actionBar.setTitle(dir.title);

		}
		
		TextView tvTitle, tvSubPack, tvDesc, tvPostedBy, tvPostedOn;
		ImageView imgView;
		
		tvTitle = (TextView) findViewById(R.id.title);
		tvSubPack = (TextView) findViewById(R.id.pack_view);
		tvDesc = (TextView) findViewById(R.id.description_view);
		tvPostedBy = (TextView) findViewById(R.id.posted_by_view);
		tvPostedOn = (TextView) findViewById(R.id.posted_on_view);
		
		View link_btn = findViewById(R.id.dir_link_btn);
		link_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				// The url is read from dir only at tap time, and ACTION_VIEW leaves it to the
				// system to pick an app for its scheme.
				i.setData(Uri.parse(dir.url));
				startActivity(i);
			}
		});
		
		tvTitle.setText(dir.title);
		// dir.subPack is dereferenced even though the next line hides this view, so it must be
		// non-null.
		tvSubPack.setText("Subscription: "+dir.subPack.name);
		tvSubPack.setVisibility(View.GONE);
		tvDesc.setText(dir.description);
		tvPostedBy.setText(dir.name);
		tvPostedOn.setText(dir.date);
		
		imgView = (ImageView) findViewById(R.id.imageView);
		BuzzAppImageLoader iLoader = new BuzzAppImageLoader(getContext());
		// stub_id is set before DisplayImage so that the no-image drawable is the loader's
		// placeholder for this image.
		iLoader.stub_id =R.drawable.dir_noimage;
		iLoader.DisplayImage(dir.images, imgView);

		ScrollView scroll_view = (ScrollView) findViewById(R.id.bg_logo_scroll_container);
		scroll_view.setEnabled(false);
		
		// This is the view that onResume and onPause drive; onCreate always runs first, so it is
		// non-null there.
		adsView = new BuzzAppAdView(getContext());
		LinearLayout adsContainer = (LinearLayout) findViewById(R.id.bottom_ads_container);
		adsContainer.addView(adsView);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		adsView.resumeAds();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		adsView.pauseAds();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_buzzapp_chat, menu);
		// The item stays visible but cannot be selected when the entry is not a user.
		if (!dir.isUser)
			menu.findItem(R.id.buzz_user).setEnabled(false);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case R.id.buzz_user: {
				// A missing key reads as 0, so an absent or non-positive id counts as not logged
				// in.
				if(pref.getInt("user_id", 0) > 0) {
					Intent chat_intent = new Intent(getContext(), ChatActivity.class);
					chat_intent.putExtra("friend", dir.user);
					startActivity(chat_intent);
				} else {
					Intent intent = new Intent(getContext(), LoginActivity.class);
					getContext().startActivity(intent);   
				}
				break;
			}
			case android.R.id.home: {
				finish();
				break;
			}
			default: {
				// Items not handled here fall through to the base activity's handling.
				success = super.onOptionsItemSelected(item);
				break;
			}
		}
		return success;
	}
	
	private DirectoryDetailActivity getContext() {
		return this;
	}
}
