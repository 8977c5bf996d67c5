/*
 * Shows the listings for one category as swipeable pages: DirectorySubCategoryPageAdapter gets
 * this fragment's arguments and supplies a ViewPager, and a TitlePageIndicator bound to it shows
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
import com.mivolia.directory.adapters.DirectorySubCategoryPageAdapter;
import com.mivolia.directory.customviews.TitlePageIndicator;
import com.mivolia.directory.models.MainCategory;

public class DirectorySubCategoryListFragment extends Fragment {
	
	/**
	 * Stores package_id, category and keyword, the bundle handed on unchanged to the page adapter.
	 */
	public static DirectorySubCategoryListFragment getInstance(String packID, MainCategory category, String keyword){
		DirectorySubCategoryListFragment fragment = new DirectorySubCategoryListFragment();
		Bundle args= new Bundle();
		args.putString("package_id", packID);
		args.putSerializable("category", category);
		args.putSerializable("keyword", keyword);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Empties the container first, so this layout replaces what was there instead of stacking
		// on it.
		if (container != null)
			container.removeAllViews();
		// Reuses the same pager layout as the country screen; only the adapter differs.
		View view = inflater.inflate(R.layout.directory_country_view, container, false);	
		// Page fragments go through the child fragment manager, so they are nested in and removed
		// with this fragment.
		DirectorySubCategoryPageAdapter rpAdapter=new DirectorySubCategoryPageAdapter(getChildFragmentManager());
		rpAdapter.setBundle(getArguments());
		ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
		pager.setAdapter(rpAdapter);
		TitlePageIndicator titleIndicator = (TitlePageIndicator) view.findViewById(R.id.titles_page_indicator);
		titleIndicator.setViewPager(pager);
		return view;
	}
}
