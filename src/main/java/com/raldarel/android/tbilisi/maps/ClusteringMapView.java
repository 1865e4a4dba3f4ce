/*
 * Extends the map view so it reports zoom-level changes and pans to optional listeners. After each
 * draw it compares the current zoom level with the last one seen. On a change it builds a
 * ZoomEvent, hands it to the zoom listener and then clears it. On each finger lift it compares the
 * map center with the one saved at the previous lift and tells the pan listener if it moved.
 */
package com.raldarel.android.tbilisi.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

public class ClusteringMapView extends MapView {

    private OnClusterMapZoomListener onClusterMapZoomListener;
    private OnPanListener onPanListener;
    private boolean zoomFinished = false;
    /**
     * -1 means no zoom level has been recorded yet; the first draw seeds it, so no event fires
     * initially.
     */
    private int lastZoomLevel = -1;
    private ZoomEvent zoomEvent;
    private GeoPoint currentCenter;

    public ClusteringMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClusteringMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ClusteringMapView(Context context, String apiKey) {
        super(context, apiKey);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (zoomFinished) {
            zoomFinished = false;
            invokeZoomFinished();
        }
        if (lastZoomLevel == -1)
            lastZoomLevel = getZoomLevel();
        // A change from 12 to 14 between draws yields one event with level 14 and action 1.
        if (getZoomLevel() != lastZoomLevel) {
            invokeZoomEvent(lastZoomLevel, getZoomLevel());
            lastZoomLevel = getZoomLevel();
        }
    }

    public OnClusterMapZoomListener getOnClusterMapZoomListener() {
        return onClusterMapZoomListener;
    }

    public OnPanListener getOnPanChangeListener() {
        return onPanListener;
    }

    public boolean invokeZoomEvent(int oldZoom, int newZoom) {
        // With no listener set, no event is built, yet the call still returns true.
        if (onClusterMapZoomListener != null) {
            ZoomEvent zoomEvent = new ZoomEvent();
            zoomEvent.setEventTime(System.currentTimeMillis());
            zoomEvent.setZoomLevel(newZoom);
            // -1 = zoomed out, 1 = zoomed in
            if (oldZoom > newZoom)
                zoomEvent.setAction(-1);
            else
                zoomEvent.setAction(1);
            this.zoomEvent = zoomEvent;
            // The event travels through the field; invokeZoomFinished delivers it, then clears it.
            invokeZoomFinished();
        }
        return true;
    }

    protected void invokeZoomFinished() {
        if (onClusterMapZoomListener != null) {
            onClusterMapZoomListener.onZoom(zoomEvent);
            zoomEvent = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            GeoPoint gp = getMapCenter();
            // Compares microdegree integers; the first lift has no saved center, so the listener
            // gets null as oldCenter.
            if (currentCenter == null || currentCenter.getLatitudeE6() != gp.getLatitudeE6() || currentCenter.getLongitudeE6() != gp.getLongitudeE6()) {
                if (onPanListener != null) {
                    onPanListener.onPanChanged(currentCenter, gp);
                }
            }
            currentCenter = getMapCenter();
        }
        // Every touch event still reaches the base map, so its own gestures keep working.
        return super.onTouchEvent(ev);
    }

    public void setOnClusterMapZoomListener(OnClusterMapZoomListener mapZoomListener) {
        onClusterMapZoomListener = mapZoomListener;
    }

    public void setOnPanChangeListener(OnPanListener mapPanListener) {
        onPanListener = mapPanListener;
    }

}
