/*
 * Holds a bookmark row's title view so binding skips view lookups.
 */
package com.raldarel.android.tbilisi.adapters;

import android.widget.TextView;

final class BookmarkHolder {

    /**
     * Title of place
     */
    TextView titleView;
}
