/*
 * Shows one review: title, author, date, rating and content.
 */
package com.raldarel.android.tbilisi.places;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ReviewDetailFragment extends Fragment {

    /**
     * Set by the constructor or restored from saved state; 0 when neither has happened.
     */
    private long reviewId;

    /**
     * Lets the system recreate the fragment; the id then comes back from the saved state in
     * onCreateView.
     */
    public ReviewDetailFragment() {  }

    public ReviewDetailFragment(final long id) {
        reviewId = id;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        // Restored before the query, so a recreated fragment loads the same review.
        if (savedInstanceState != null) {
            reviewId = savedInstanceState.getLong("state.review.id");
        }
        View v = inflater.inflate(R.layout.fragment_review_detail, container, false);
        // The indices read below, 1 to 5, follow this order; index 0 is not read.
        String[] projection = {"reviews._id", "reviews_title", "reviews_author", "reviews_create_date", "reviews_rating", "reviews_content"};
        // Queries one row by appending the id to the reviews path, as in reviews/42, on the
        // calling UI thread.
        Cursor cursor = getActivity().getContentResolver().query(
                Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews/" + reviewId), projection, null, null, null);
        if (cursor != null) {
            // An empty result leaves the views as the layout defines them.
            if (cursor.moveToFirst()) {
                ((TextView) v.findViewById(R.id.review_detail_title_tv)).setText(cursor.getString(1));
                ((TextView) v.findViewById(R.id.review_detail_author_tv)).setText(cursor.getString(2));
                ((TextView) v.findViewById(R.id.review_detail_date_tv)).setText(
                        new SimpleDateFormat(AppConstants.dateFormat).format(new Date(cursor.getLong(3))));
                ((RatingBar) v.findViewById(R.id.review_detail_rating_rb)).setRating(cursor.getInt(4));
                ((TextView) v.findViewById(R.id.review_detail_content_tv)).setText(cursor.getString(5));
            }
            // Closed here because no loader manages this cursor.
            cursor.close();
        }
        return v;
    }

    @Override
    public final void onSaveInstanceState(final Bundle outState) {
        // Same key that onCreateView reads.
        outState.putLong("state.review.id", reviewId);
        super.onSaveInstanceState(outState);
    }
}
