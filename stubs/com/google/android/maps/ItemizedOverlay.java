// Stand-in for Google Maps v1 (served nowhere): draws its items' markers and hit-tests taps on them.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

    private final Drawable mDefaultMarker;

    public ItemizedOverlay(Drawable defaultMarker) {
        mDefaultMarker = defaultMarker;
    }

    protected static Drawable boundCenterBottom(Drawable marker) {
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2, 0);
        return marker;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Unlike Maps v1, no marker shadows are drawn, items are drawn in index order rather than
        // sorted by latitude, and createItem is called on every draw instead of being cached by
        // populate().
        if (shadow) {
            return;
        }
        for (int i = 0; i < size(); i++) {
            final Point point = mapView.getProjection().toPixels(createItem(i).getPoint(), null);
            canvas.save();
            canvas.translate(point.x, point.y);
            mDefaultMarker.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Hands the tap to onTap(int) of the topmost item whose marker covers it.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        final Projection projection = mapView.getProjection();
        final Point tap = projection.toPixels(p, null);
        for (int i = size() - 1; i >= 0; i--) {
            final Point point = projection.toPixels(createItem(i).getPoint(), null);
            if (mDefaultMarker.getBounds().contains(tap.x - point.x, tap.y - point.y)) {
                return onTap(i);
            }
        }
        return false;
    }

    protected boolean onTap(int index) {
        return false;
    }
}
