/*
 * Builds the side menu: a list of options from the SLIDE_MENU_OPTION array, and a header with the
 * user's name, status and profile picture read from default shared preferences. Choosing logout
 * calls Utility.onLogout. Any other option is mapped through SLIDE_MENU_OPTION_VALUES to a number
 * passed to the hosting SlideMenuActivity, which also handles taps on the name and settings. The
 * header is filled when the view is created, and again when a result arrives for request code
 * PROFILE_VIEW.
 */
package com.mivolia.directory.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivolia.directory.R;
import com.mivolia.directory.SlideMenuActivity;
import com.mivolia.directory.adapters.SlideMenuAdapter;
import com.mivolia.directory.util.BuzzAppImageLoader;
import com.mivolia.directory.util.Utility;

@SuppressLint("NewApi")
public class SlideMenuFragment extends Fragment {

	private SharedPreferences pref;
	/**
	 * Request code whose result refreshes the header; results for other codes are ignored.
	 */
	private static final int PROFILE_VIEW=0;
	private TextView statusView, nameView;
	private ImageView profileView, defaultProfileView;
	private BuzzAppImageLoader iLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		pref=PreferenceManager.getDefaultSharedPreferences(getActivity());
		View root=inflater.inflate(R.layout.slide_menu_layout, null);
		ListView listView=(ListView) root.findViewById(R.id.list);
		final String[] options=getResources().getStringArray(R.array.SLIDE_MENU_OPTION);
		SlideMenuAdapter adapter=new SlideMenuAdapter(getActivity(), R.layout.slide_menu_item, options);
		listView.setAdapter(adapter);
		// Every click casts the host to SlideMenuActivity, so this fragment works only inside that
		// activity.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Logout is recognised by its display text, so its position in the array does not
				// matter.
				if(options[index].equals(getResources().getString(R.string.logout)))
					Utility.onLogout(getActivity());
				else{
					// The two arrays are parallel: the value at the tapped index must parse as an
					// int, or Integer.parseInt throws NumberFormatException.
					String[] optionsValue=getResources().getStringArray(R.array.SLIDE_MENU_OPTION_VALUES);
					int i=Integer.parseInt(optionsValue[index]);
					((SlideMenuActivity)getActivity()).onItemSelected(i);
				}
			}
		});
		nameView=(TextView) root.findViewById(R.id.name);
		nameView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SlideMenuActivity)getActivity()).openProfile();
			}
		});
		statusView=(TextView) root.findViewById(R.id.status);
		statusView.setText("");
		profileView=(ImageView) root.findViewById(R.id.profile_pic);
		defaultProfileView=(ImageView) root.findViewById(R.id.default_profile_pic);
		iLoader=new BuzzAppImageLoader(getActivity());
		iLoader.isSample=true;
		root.findViewById(R.id.settings).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((SlideMenuActivity)getActivity()).openSetting();
			}
		});
		updateView();
		return root;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case PROFILE_VIEW:
			updateView();
			break;
		}
	}

	/**
	 * Uses pref and the views found in onCreateView, so it must not run before that method.
	 */
	private void updateView() {
		nameView.setText(pref.getString("name", ""));
		statusView.setText(pref.getString("status", ""));
		// A missing or empty imagepath shows the default picture; otherwise the loader displays
		// the saved path in profileView.
		if(pref.getString("imagepath", "").isEmpty()){
			profileView.setVisibility(View.GONE);
			defaultProfileView.setVisibility(View.VISIBLE);
		}else{
			defaultProfileView.setVisibility(View.GONE);
			profileView.setVisibility(View.VISIBLE);
			iLoader.DisplayImage(pref.getString("imagepath", ""), profileView);
		}
	}
}
