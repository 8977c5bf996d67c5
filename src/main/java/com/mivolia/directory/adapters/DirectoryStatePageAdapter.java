/*
 * Supplies a two-page pager for a country: a state list and a listing of links. Both pages are
 * built from arguments passed in through setBundle. setBundle must be called before any page is
 * created, because getItem reads package_id, country and keyword from it.
 */
package com.mivolia.directory.adapters;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivolia.directory.fragment.DirectoryCountryFragment;
import com.mivolia.directory.fragment.DirectoryListingFragment;
import com.mivolia.directory.models.Countries;

public class DirectoryStatePageAdapter extends FragmentPagerAdapter {
	private static final String[] CONTENT = new String[] { "State List", "Link List" };
	public static final int NUM_TITLES = CONTENT.length;
	private Bundle arguments;

	public DirectoryStatePageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = null;
		String packID = arguments.getString("package_id");
    	Countries country = (Countries) arguments.getSerializable("country");
    	String query = arguments.getString("keyword");
		switch (position) {
		case 0:
			// The state page needs only the country's ID, while the listing page receives the
			// whole country object.
			f = DirectoryCountryFragment.getInstance(packID, country.ID);
			break;
		case 1:
			// A search listing is made only for a keyword that is neither null nor empty; null and
			// "" both give the plain country listing.
			if (query == null) {
				f = DirectoryListingFragment.getInstance(packID, country);
			} else {
				if (!query.isEmpty()) {
					f = DirectoryListingFragment.getInstance(packID, country, query);
				} else {
					f = DirectoryListingFragment.getInstance(packID, country);
				}
			}
			break;
		}

		return f;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo keeps any position within the two titles, so position 3 maps to "Link List".
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getCount() {
		return CONTENT.length;
	}
	
	public void setBundle(Bundle arguments) {
		this.arguments = arguments;
	}
}
