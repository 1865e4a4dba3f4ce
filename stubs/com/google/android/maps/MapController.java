// Stand-in for Google Maps v1 (served nowhere): moves and zooms a MapView, with no animation.
package com.google.android.maps;

public class MapController {

    private final MapView mMapView;

    MapController(MapView mapView) {
        mMapView = mapView;
    }

    public void animateTo(GeoPoint point) {
        setCenter(point);
    }

    public void animateTo(GeoPoint point, Runnable message) {
        setCenter(point);
        mMapView.post(message);
    }

    public void setCenter(GeoPoint point) {
        mMapView.setCenter(point);
    }

    public int setZoom(int zoomLevel) {
        return mMapView.setZoom(zoomLevel);
    }

    public boolean zoomIn() {
        final int zoom = mMapView.getZoomLevel();
        return setZoom(zoom + 1) != zoom;
    }

    public boolean zoomOut() {
        final int zoom = mMapView.getZoomLevel();
        return setZoom(zoom - 1) != zoom;
    }

    /**
     * Picks the closest zoom at which the spans (microdegrees) fit in the map around its centre.
     */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        mMapView.zoomToSpan(latSpanE6, lonSpanE6);
    }
}
