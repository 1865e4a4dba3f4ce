/*
 * On each page selection, tells the adapter its data changed. Because getItemPosition returns
 * POSITION_NONE, the pager rebuilds its pages, so each fragment's view and bookmark state are
 * refreshed.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.support.v4.view.ViewPager;

final class SuggestionsPageListener implements ViewPager.OnPageChangeListener {

	final SuggestionsActivity activity;

	SuggestionsPageListener(SuggestionsActivity a) {
		activity = a;
	}
	
	@Override
	public void onPageSelected(int position) {
		activity.pager.getAdapter().notifyDataSetChanged();
		
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
}
