package com.raldarel.android.tbilisi.utils;

import android.content.Context;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.location.GingerbreadLocationFinder;
import com.raldarel.android.tbilisi.utils.location.LastLocationFinder;
import com.raldarel.android.tbilisi.utils.location.LegacyLocationFinder;

public final class LocationUtils {

    /**
     * Creates a {@link LastLocationFinder} instance: the Gingerbread finder when supported,
     * the legacy one otherwise.
     */
    public static LastLocationFinder createProvider(Context context) {

        if (AppConstants.SUPPORTS_GINGERBREAD) {
            return new GingerbreadLocationFinder(context);
        } else {
            return new LegacyLocationFinder(context);
        }
    }


}
