/*
 * Sets a fragment's bookmark toggle once its data is ready. A background loop waits until the
 * activity has no running loaders, the fragment's button exists and the bookmarked ids have
 * arrived. onPostExecute then runs on the UI thread, checks whether the fragment's placeId is in
 * SuggestionsActivity.bookmarkPlaceIds, and sets the button's checked state and icon to match.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.os.AsyncTask;

import com.raldarel.android.tbilisi.R;

final class BookmarkStateTask extends AsyncTask {

	final SuggestionFragment fragment;
	
	BookmarkStateTask(SuggestionFragment f) {
		fragment = f;
	}
	
   	@Override
   	protected final Object doInBackground(Object... params) {
   		// wait until the loaders have delivered the bookmarked places and the view exists
   		while(fragment.activity.getSupportLoaderManager().hasRunningLoaders() == true || fragment.bookmarkButton == null ||
   		SuggestionsActivity.bookmarkPlaceIds == null){
   		}
   		return 0;
    }
        
   	@Override
   	protected final void onPostExecute(Object result) {
   		// doInBackground only ever returns 0, so this branch runs whenever the wait ends.
   		if((Integer)result == 0) {
   			boolean bookmarked = false;
   			if(SuggestionsActivity.bookmarkPlaceIds != null && SuggestionsActivity.suggestionPlaceIds != null) {
   				long place = fragment.placeId;
   				for(int i=0; i<SuggestionsActivity.bookmarkPlaceIds.length; i++) {
   					if(SuggestionsActivity.bookmarkPlaceIds[i] != null) {
   						if(SuggestionsActivity.bookmarkPlaceIds[i] == place) {
   							bookmarked = true;
   						}
   					}
   				}
   			}
   			if(bookmarked == true) {
   				fragment.bookmarkButton.setChecked(true);
   				fragment.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_pressed_gold, 0, 0, 0);
   			} else {
   				fragment.bookmarkButton.setChecked(false);
   				fragment.bookmarkButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bookmark_normal, 0, 0, 0);
   			}
   		}
   	}

}
