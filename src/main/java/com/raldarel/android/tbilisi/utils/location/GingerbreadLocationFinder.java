/*
 * The last-location finder for Gingerbread and later.
 */
package com.raldarel.android.tbilisi.utils.location;

import android.content.Context;

public final class GingerbreadLocationFinder extends LastLocationFinder {

    public GingerbreadLocationFinder(Context context) {
        super(context);
    }
}
