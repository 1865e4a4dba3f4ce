package com.raldarel.android.tbilisi.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class CategoryHolder {

    /**
     * Image of category
     */
    ImageView imageView;

    /**
     * Title of category
     */
    TextView titleView;

}
