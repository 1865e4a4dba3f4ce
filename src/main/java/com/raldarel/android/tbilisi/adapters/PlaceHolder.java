package com.raldarel.android.tbilisi.adapters;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

final class PlaceHolder {

    /**
     * Title of place
     */
    TextView titleView;

    /**
     * Distance of place
     */
    TextView distanceView;

    /**
     * Icon of place category
     *
     */
    ImageView imageView;

    /**
     * Rating of place
     */
    RatingBar ratingBar;

    /**
     * Num of place reviews
     */
    TextView reviewsCountView;
}
