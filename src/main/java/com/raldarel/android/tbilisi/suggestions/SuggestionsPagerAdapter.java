/*
 * Supplies one SuggestionFragment per entry of SuggestionsActivity.suggestionPlaceIds, in array
 * order, and no pages while that array is null.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class SuggestionsPagerAdapter extends FragmentPagerAdapter
{
    public SuggestionsPagerAdapter(final FragmentManager fm) {
        super(fm);
    }

    @Override
    public final int getCount() {
    	return SuggestionsActivity.suggestionPlaceIds != null ? SuggestionsActivity.suggestionPlaceIds.length : 0;
    }

    @Override
    public final Fragment getItem(int position) {
    	return SuggestionFragment.newInstance(SuggestionsActivity.suggestionPlaceIds[position]);
    }
    
    @Override
	public final int getItemPosition(Object object)
	{
		// Reports every page as changed, so notifyDataSetChanged makes the pager tear down and
		// rebuild the views of all current pages.
		return POSITION_NONE;
	}
}
