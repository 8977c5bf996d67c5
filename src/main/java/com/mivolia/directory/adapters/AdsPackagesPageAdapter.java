package com.mivolia.directory.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.mivolia.directory.fragment.AdsPackagesListFragment;
import com.mivolia.directory.fragment.AdsPurchasedPackListFragment;

/**
 * Page 0: the packages on sale, one fragment the activity reloads (the one the pager shows, also
 * when the pager restored it); page 1: the purchased ones.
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
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (position == 0)
			packagesFragment = (AdsPackagesListFragment) item;
		return item;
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
