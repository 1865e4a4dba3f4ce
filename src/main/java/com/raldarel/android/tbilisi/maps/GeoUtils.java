/*
 * Converts degrees to microdegree GeoPoints; the cast truncates toward zero, so 41.5 gives
 * 41500000.
 */
package com.raldarel.android.tbilisi.maps;

import com.google.android.maps.GeoPoint;

public class GeoUtils {
    public static GeoPoint getPoint(double lat, double lon) {
        return(new GeoPoint((int)(lat * 1000000.0), (int)(lon * 1000000.0)));
    }
}
