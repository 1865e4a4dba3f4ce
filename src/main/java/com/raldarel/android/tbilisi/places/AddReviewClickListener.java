/*
 * Posts the review form: shows progress and hands the form's values for the place to
 * AddReviewService, whose answer reaches AddReviewReceiver.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Intent;
import android.view.View;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.services.AddReviewService;

final class AddReviewClickListener implements View.OnClickListener {

    /**
     * The fields are read at click time, so each click sends the form's current input.
     */
    final AddReviewFragment fragment;

    AddReviewClickListener(final AddReviewFragment reviewFragment) {
        this.fragment = reviewFragment;
    }

    @Override
    public final void onClick(final View v) {
        // The progress goes up before the service starts; AddReviewReceiver takes it down when the
        // answer arrives.
        fragment.activity.showProgress(fragment.getString(R.string.loading));
        Intent service = new Intent(fragment.activity, AddReviewService.class);
        service.putExtra("extras.place.id", fragment.placeId);
        // The rating is cut to an int, so 3.5 stars is sent as 3.
        service.putExtra("extras.review.rating", (int) fragment.ratingBar.getRating());
        service.putExtra("extras.review.title", fragment.titleEditText.getText().toString());
        service.putExtra("extras.review.author", fragment.nameEditText.getText().toString());
        service.putExtra("extras.review.content", fragment.contentEditText.getText().toString());
        // Returns at once; the service makes the request on its own worker thread.
        fragment.activity.startService(service);
    }
}
