/*
 * Receives ClusteringMapView's ZoomEvent once a zoom-level change is detected after drawing.
 */
package com.raldarel.android.tbilisi.maps;

public interface OnClusterMapZoomListener
{
    void onZoom(ZoomEvent event);
}
