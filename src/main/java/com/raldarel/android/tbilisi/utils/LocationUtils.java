package com.raldarel.android.tbilisi.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.location.GingerbreadLocationFinder;
import com.raldarel.android.tbilisi.utils.location.LastLocationFinder;
import com.raldarel.android.tbilisi.utils.location.LegacyLocationFinder;

public final class LocationUtils {

    private final LocationManager locationManager;

    private LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationUtils getInstance(Context context) {
        return new LocationUtils(context);
    }

    /**
     * The last fix the given provider knows, or null when it has none.
     */
    public Location getLastLocation(String provider) {
        return locationManager.getLastKnownLocation(provider);
    }

    /**
     * Creates a {@link LastLocationFinder} instance: the Gingerbread finder when supported,
     * the legacy one otherwise.
     */
    public static LastLocationFinder createProvider(Context context) {

        if (AppConstants.supportsGingerbread) {
            return new GingerbreadLocationFinder(context);
        } else {
            return new LegacyLocationFinder(context);
        }
    }


}
