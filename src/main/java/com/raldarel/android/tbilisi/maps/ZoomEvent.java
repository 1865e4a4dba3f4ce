package com.raldarel.android.tbilisi.maps;

/**
 * A zoom of the map that ClusteringMapView hands to its OnClusterMapZoomListener.
 */
public class ZoomEvent {

    private long eventTime;
    private int zoomLevel;
    // -1 = zoomed out, 1 = zoomed in
    private int action;

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public void setAction(int action) {
        this.action = action;
    }
}
