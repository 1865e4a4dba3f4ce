/*
 * Lists all of a place's reviews, newest first, and asks the server for the place's review
 * changes when it opens; the list follows the reviews table as they arrive.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.raldarel.android.tbilisi.adapters.ReviewsAdapter;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.services.GetReviewsChangesService;

public final class ReviewsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set by the constructor or restored from saved state; it selects both the reviews shown and
     * the changes asked for.
     */
    private long placeId;

    private ReviewsAdapter reviewsAdapter;

    /**
     * Used when the system recreates the fragment; placeId then comes from the saved state.
     */
    public ReviewsListFragment() {  }

    public ReviewsListFragment(final long reviewsPlaceId) {
        placeId = reviewsPlaceId;
    }

    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restored before initLoader, because onCreateLoader reads placeId.
        if (savedInstanceState != null) {
            placeId = savedInstanceState.getLong("state.place.id");
        }
        reviewsAdapter = new ReviewsAdapter(getActivity());
        setListAdapter(reviewsAdapter);
        // Loader id 1; initLoader reuses a running loader after a configuration change instead of
        // querying again.
        getLoaderManager().initLoader(1, null, this);

        // Started each time the activity is created, so every opening asks the server again.
        Intent service = new Intent(getActivity(), GetReviewsChangesService.class);
        service.putExtra("extras.place.id", placeId);
        getActivity().startService(service);
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        outState.putLong("state.place.id", placeId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        String[] projection = {"reviews._id", "reviews_title", "reviews_content", "reviews_create_date", "reviews_rating"};
        // placeId is bound as a selection argument, and the status test keeps only rows whose
        // status is 0.
        return new CursorLoader(getActivity(), Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews"),
                projection, "reviews_place_id = ? AND reviews_status = 0", new String[] {String.valueOf(placeId)},
                "reviews_create_date DESC");
    }

    @Override
    public final void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        // The loader owns its cursors, so swapCursor hands over the new one without closing the
        // old one.
        reviewsAdapter.swapCursor(cursor);
    }

    @Override
    public final void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor before the loader closes it.
        reviewsAdapter.swapCursor(null);
    }
}
