package com.raldarel.android.tbilisi.adapters;

import android.widget.RatingBar;
import android.widget.TextView;

final class ReviewHolder {

    /**
     * Title of review
     */
    TextView titleView;

    /**
     * Content of review
     */
    TextView contentView;

    /**
     * Creation date of review
     */
    TextView dateView;

    /**
     * Rating
     */
    RatingBar ratingBar;
}
