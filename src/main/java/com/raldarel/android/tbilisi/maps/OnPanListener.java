/*
 * Notified on touch release when the map center moved; oldCenter is null the first time.
 */
package com.raldarel.android.tbilisi.maps;

import com.google.android.maps.GeoPoint;

public interface OnPanListener {
    void onPanChanged(GeoPoint oldCenter, GeoPoint newCenter);
}
