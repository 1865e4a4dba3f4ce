/*
 * Opens PlaceActivity for the fragment's placeId when the suggestion image is tapped. It first
 * hands the activity the place's title from SuggestionsActivity.placeTitles, which gives null for
 * a place the places loader did not return.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.content.Intent;
import android.view.View;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;

final class PlaceImageClickListener implements View.OnClickListener{

	final SuggestionFragment fragment;
	
	PlaceImageClickListener(SuggestionFragment f) {
		fragment = f;
	}
	
	@Override
	public final void onClick(View v) {
		AbstractActivity a = (AbstractActivity)fragment.getActivity();
		a.setPendingTitle(SuggestionsActivity.placeTitles.get(fragment.placeId));
		Intent intent = new Intent(a, PlaceActivity.class);
		intent.putExtra("extras.place.id", fragment.placeId);
		fragment.startActivity(intent);
	}
	
}
