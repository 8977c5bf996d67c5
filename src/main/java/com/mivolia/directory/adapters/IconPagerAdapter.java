package com.mivolia.directory.adapters;

/**
 * Provides icon-specific functionality for each item in a pager adapter.
 */
public interface IconPagerAdapter {

	/**
	 * Get icon Resource Id that represents item at specified position.
	 * 
	 * @param index
	 *            The specified position.
	 * @return Resource Id of the icon.
	 */
	public int getIconResId(int index);

	/**
	 * Get the number of items in the adapter.
	 * 
	 * @return The item count.
	 */
	public int getCount();
}
