/*
 * Holds an overlay's items in a list that ItemizedOverlay reads back by index through size and
 * createItem; subclasses fill and empty that list with addOverlay and clearOverlays.
 */
package com.raldarel.android.tbilisi.maps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * An itemized overlay over a plain list of items, all drawn with the default marker.
 */
public abstract class AbstractItemizedOverlay extends ItemizedOverlay<OverlayItem> {

    protected final List<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
    protected final Context mContext;

    public AbstractItemizedOverlay(Context context, Drawable defaultMarker) {
        // boundCenterBottom sets the marker's bounds so that its bottom centre, the pin's tip,
        // sits on each item's point.
        super(boundCenterBottom(defaultMarker));
        mContext = context;
    }

    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);
    }

    public void clearOverlays() {
        mOverlays.clear();
    }

    @Override
    protected OverlayItem createItem(int i) {
        // i runs from 0 to size() - 1.
        return mOverlays.get(i);
    }

    @Override
    public int size() {
        return mOverlays.size();
    }
}
