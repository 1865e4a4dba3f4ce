/*
 * Live search: on every text change it copies the whole search field into the activity's query and
 * reloads the list, so each keystroke restarts the places loader. The before and after callbacks
 * do nothing.
 */
package com.raldarel.android.tbilisi.places;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {

    /**
     * {@link PlacesActivity} that called this listener. 
     */
    final PlacesActivity activity;

    /**
     * Creates a watcher that reloads the places of the given activity.
     */
    SearchTextWatcher(final PlacesActivity placesActivity) {
        activity = placesActivity;
    }

    @Override
    public final void afterTextChanged(final Editable s) { }

    @Override
    public final void beforeTextChanged(final CharSequence s,
            final int start, final int count, final int after) { }

    @Override
    public final void onTextChanged(final CharSequence s, 
            final int start, final int before, final int count) {
        // Reads the full field text rather than only the changed span described by the arguments.
        activity.query = activity.searchEditText.getText().toString();
        activity.reloadPlaces();
    }
}
