/*
 * The last-location finder for SDKs before Gingerbread.
 */
package com.raldarel.android.tbilisi.utils.location;

import android.content.Context;

public final class LegacyLocationFinder extends LastLocationFinder {

    public LegacyLocationFinder(Context context) {
        super(context);
    }
}
