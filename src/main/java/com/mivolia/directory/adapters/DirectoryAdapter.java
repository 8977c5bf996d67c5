/*
 * Shows directory listings with an image, title, poster and date, plus a chat button. The button
 * opens a conversation with the listing's user when someone is logged in, and the login screen
 * otherwise. Rows are recycled through a holder stored in each view's tag. The button's tag is
 * reset to the current listing's user on every bind. Images go through a sampling image loader
 * with a placeholder.
 */
package com.mivolia.directory.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivolia.directory.ChatActivity;
import com.mivolia.directory.LoginActivity;
import com.mivolia.directory.R;
import com.mivolia.directory.models.Directories;
import com.mivolia.directory.models.Users;
import com.mivolia.directory.util.BuzzAppImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends ArrayAdapter<Directories> {
	private int resource;
	private List<Directories> list = new ArrayList<Directories>();
	private LayoutInflater inflater;
	private BuzzAppImageLoader iLoader;
	private Context context;
	private SharedPreferences pref;
	
	public DirectoryAdapter(Context context, int resource, List<Directories> objects) {
		super(context, resource, objects);
		this.resource = resource;
		this.context = context;
		this.list = objects;
		inflater = LayoutInflater.from(context);
		iLoader = new BuzzAppImageLoader(getContext());
		iLoader.isSample = true;
		iLoader.stub_id = R.drawable.dir_noimage_thumb;
		pref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The holder and click listener are created only for a new row; reused rows take the
		// holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.dir_imageView);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.packView = (TextView) convertView.findViewById(R.id.pack_view);
			// The package line is hidden at creation, though its text is still filled in on every
			// bind.
			holder.packView.setVisibility(View.GONE);
			holder.postByView = (TextView) convertView.findViewById(R.id.posted_by_view);
			holder.postedOnView = (TextView) convertView.findViewById(R.id.posted_on_view);
			holder.buzzUserView = convertView.findViewById(R.id.buzz_user);
			holder.buzzUserView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A stored user_id above 0 counts as logged in. A missing id defaults to 0 and
					// sends the user to LoginActivity instead.
					if (pref.getInt("user_id", 0) > 0) {
						// The user comes from the button's tag, set on each bind below, so a
						// recycled row opens the chat for the listing it currently shows.
						Users user = (Users)v.getTag();
						Intent intent = new Intent(getContext(), ChatActivity.class);
						intent.putExtra("friend", user);
						getContext().startActivity(intent);
					} else {
						Intent intent = new Intent(DirectoryAdapter.this.context, LoginActivity.class);
						getContext().startActivity(intent);
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		Directories dir = list.get(position);
		holder.titleView.setText(dir.title);
		holder.packView.setText("Subscription: "+dir.subPack.name);
		holder.postByView.setText("Posted by: "+dir.name);
		holder.postedOnView.setText("Posted on: "+dir.date);
		iLoader.DisplayImage(dir.images, holder.imageView);
		
		// Listings with isUser set get an active chat button; the rest show it disabled.
		if (dir.isUser) {
			holder.buzzUserView.setEnabled(true);
		} else {
			holder.buzzUserView.setEnabled(false);
		}
		holder.buzzUserView.setTag(dir.user);
		return convertView;
	}
	
	private class Holder {
		private TextView titleView, packView, postByView, postedOnView;
		private ImageView imageView;
		private View buzzUserView;
	}

}
