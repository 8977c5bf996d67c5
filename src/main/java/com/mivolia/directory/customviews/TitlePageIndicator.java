/*
 * Builds one equal-width title TextView per page of the pager's adapter and keeps their highlight
 * in step with the pager. setViewPager must be called after the pager has its adapter. Each call
 * rebuilds the row, marks the current page at once, and marks it again on every page selection.
 */
package com.mivolia.directory.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row with the pager's page titles; the current one is marked, it follows swipes, and a tap on a
 * title selects its page.
 */
public class TitlePageIndicator extends LinearLayout {
	private ViewPager pager;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager viewPager) {
		pager = viewPager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView titleView = new TextView(getContext());
			titleView.setText(adapter.getPageTitle(i));
			titleView.setGravity(Gravity.CENTER);
			titleView.setPadding(pad, pad, pad, pad);
			// Copied into a final local so each click listener keeps its own page index.
			final int page = i;
			titleView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(page);
				}
			});
			// Zero width with weight 1 splits the row equally among the titles.
			addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				markCurrent(position);
			}
		});
		// Marks the page already current, since onPageSelected fires only on later changes.
		markCurrent(pager.getCurrentItem());
	}

	private void markCurrent(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			TextView titleView = (TextView) getChildAt(i);
			// Child i is the title for page i, in the order they were added above.
			boolean current = i == position;
			titleView.setSelected(current);
			titleView.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
			titleView.setTextColor(current ? Color.WHITE : Color.DKGRAY);
			titleView.setBackgroundColor(current ? Color.rgb(0x33, 0x66, 0x99) : Color.rgb(0xE0, 0xE0, 0xE0));
		}
	}
}
