package com.raldarel.android.tbilisi.adapters;

import android.widget.ImageView;
import android.widget.TextView;

final class PageHolder {

    /**
     * Title of page
     */
    TextView titleView;

    /**
     * Icon of page type
     */
    ImageView imageView;
}
