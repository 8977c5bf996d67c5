/*
 * Shows the listings for one country as pages: a ViewPager is filled by DirectoryStatePageAdapter,
 * which receives this fragment's own arguments, and a TitlePageIndicator bound to the pager shows
 * the page titles.
 */
package com.mivolia.directory.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivolia.directory.R;
import com.mivolia.directory.adapters.DirectoryStatePageAdapter;
import com.mivolia.directory.customviews.TitlePageIndicator;
import com.mivolia.directory.models.Countries;

public class DirectoryStateListFragment extends Fragment {
	
	/**
	 * Stores package_id, country and keyword, which make up the bundle later handed unchanged to
	 * the page adapter.
	 */
	public static DirectoryStateListFragment getInstance(String packID, Countries country, String keyword){
		DirectoryStateListFragment fragment = new DirectoryStateListFragment();
		Bundle args= new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("country", country);
		args.putSerializable("keyword", keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears views left in the container before this one is inflated into it, so the views do
		// not stack.
		if (container != null)
			container.removeAllViews();
		View view = inflater.inflate(R.layout.directory_country_view, container, false);	
		// The child fragment manager makes the pager's page fragments children of this fragment,
		// tied to its lifecycle.
		DirectoryStatePageAdapter rpAdapter=new DirectoryStatePageAdapter(getChildFragmentManager());
		rpAdapter.setBundle(getArguments());
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(rpAdapter);
		TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles_page_indicator);
		// Binding the indicator after the adapter is set lets it read the pages and follow page
		// changes.
		titleIndicator.setViewPager(pager);
		return view;
	}
}
