/*
 * Toggles the bookmark state of the place on the pager's current page when the bookmark button is
 * tapped. It checks the shared SuggestionsActivity.bookmarkPlaceIds array and edits it in memory.
 * It then sets the toggle's checked state and icon, and writes the new state to the places table
 * through the content resolver, so the stored row matches the button.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

import java.util.Arrays;

final class BookmarkClickListener implements View.OnClickListener {

	/**
	 * Owning fragment; its activity supplies the pager, and its button and placeId are changed on
	 * each click.
	 */
	final SuggestionFragment fragment;
	
	BookmarkClickListener(SuggestionFragment f) {
		fragment = f;
	}

	@Override
	public final void onClick(View v) {
		if(isBookmarked() == true) {
			removePlaceFromBookmarks();
			// placeId is taken again from the current page, so the row updated below is the one
			// whose id was just cleared from the array.
			fragment.placeId = SuggestionsActivity.suggestionPlaceIds[fragment.activity.pager.getCurrentItem()];
			fragment.bookmarkButton.setChecked(false);
			fragment.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_normal, 0, 0, 0);
			ContentValues values = new ContentValues();
			// In this schema a places_bookmark of 0 marks a bookmarked place, the value loader 2
			// in SuggestionsActivity selects, so writing 1 clears the bookmark.
			values.put("places_bookmark", 1);
			fragment.activity.getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), values,
					"places._id = " + fragment.placeId, null);
		} else {
			addPlaceToBookmarks();
			fragment.bookmarkButton.setChecked(true);
			fragment.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_pressed_gold, 0, 0, 0);
			ContentValues values = new ContentValues();
			// Writing 0 marks the place as bookmarked.
			values.put("places_bookmark", 0);
			fragment.activity.getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), values,
					"places._id = " + fragment.placeId, null);
		}
	}
	
	/**
	 * Returns false while either shared array is still null, that is, before the loaders have
	 * delivered; null slots are skipped during the scan.
	 */
	private boolean isBookmarked() {
		boolean bookmarked = false;
		if(SuggestionsActivity.bookmarkPlaceIds != null && SuggestionsActivity.suggestionPlaceIds != null) {
			long place = SuggestionsActivity.suggestionPlaceIds[fragment.activity.pager.getCurrentItem()];
			for(int i=0; i<SuggestionsActivity.bookmarkPlaceIds.length; i++) {
				if(SuggestionsActivity.bookmarkPlaceIds[i] != null) {
					if(SuggestionsActivity.bookmarkPlaceIds[i] == place) {
						bookmarked = true;
					}
				}
			}
		}
		return bookmarked;
	}
	
	//remove this place id from the bookmarked places id array
	private void removePlaceFromBookmarks() {
		// The array keeps its length: each matching slot is overwritten with -1, so [5, 7] becomes
		// [5, -1] when place 7 is removed.
		if(SuggestionsActivity.bookmarkPlaceIds != null && SuggestionsActivity.suggestionPlaceIds != null) {
			long place = SuggestionsActivity.suggestionPlaceIds[fragment.activity.pager.getCurrentItem()];
			for(int i=0; i<SuggestionsActivity.bookmarkPlaceIds.length; i++) {
				if(SuggestionsActivity.bookmarkPlaceIds[i] == place) {
					SuggestionsActivity.bookmarkPlaceIds[i] = (long) -1;
				}
			}
		}
	}
	
	//add new place to the bookmarked places id array
	private void addPlaceToBookmarks() {
		if(SuggestionsActivity.bookmarkPlaceIds != null && SuggestionsActivity.suggestionPlaceIds != null) {
			long place = SuggestionsActivity.suggestionPlaceIds[fragment.activity.pager.getCurrentItem()];
			// Grows the array by one slot and puts the id at the end, e.g. [5, -1] becomes [5, -1,
			// 7].
			SuggestionsActivity.bookmarkPlaceIds = Arrays.copyOf(SuggestionsActivity.bookmarkPlaceIds, SuggestionsActivity.bookmarkPlaceIds.length + 1);
			SuggestionsActivity.bookmarkPlaceIds[SuggestionsActivity.bookmarkPlaceIds.length - 1] = place;
		}
	}
	
}
