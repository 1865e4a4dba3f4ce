/*
 * Finds the best fix that the device's location providers already hold, without asking for
 * updates. LocationUtils.createProvider picks the subclass for the running SDK.
 */
package com.raldarel.android.tbilisi.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public abstract class LastLocationFinder {

    protected final LocationManager locationManager;

    protected LastLocationFinder(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Returns the most accurate last known fix taken after minTime (ms since the epoch), or null
     * when no provider holds one that recent.
     */
    public Location getLocation(long minTime) {
        Location best = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && location.getTime() > minTime
                    && (best == null || location.getAccuracy() < best.getAccuracy())) {
                best = location;
            }
        }
        return best;
    }
}
