package com.mivolia.directory.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivolia.directory.fragment.AdsPackagesListFragment;
import com.mivolia.directory.fragment.AdsPurchasedPackListFragment;

/**
 * Page 0: the packages on sale, one fragment the activity reloads; page 1: the purchased ones.
 */
public class AdsPackagesPageAdapter extends FragmentPagerAdapter {

	private static final String[] CONTENT = new String[] { "Packages", "Purchased" };
	private AdsPackagesListFragment packagesFragment = new AdsPackagesListFragment();

	public AdsPackagesPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0)
			return packagesFragment;
		return new AdsPurchasedPackListFragment();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
}
