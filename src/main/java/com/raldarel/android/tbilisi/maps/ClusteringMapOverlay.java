/*
 * The map view's zoom callback calls onZoom, which closes the balloon, regroups the items into
 * mClusters and redraws. draw and onTap read the groups through clusters(), which also regroups
 * when the zoom level no longer matches mClusteredZoom. Each cluster is drawn and hit-tested at
 * its first item's pixel with the same marker bounds, so a tap lands on what is drawn. Single
 * items take their marker from the hosting MapViewActivity, cached per snippet, and one
 * BalloonOverlayView is built on first use and then removed and re-added for each item.
 */
package com.raldarel.android.tbilisi.maps;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.raldarel.android.tbilisi.places.PlaceActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the places' items into clusters of the items that lie within CLUSTER_SIZE dp of a
 * cluster's first item at the map's zoom, and groups them again on each zoom. A lone item is drawn
 * with its category's marker and shows its balloon when tapped; a cluster is drawn as the given
 * marker with its item count and zooms the map in on it when tapped.
 */
public class ClusteringMapOverlay extends Overlay implements OnClusterMapZoomListener {

    /**
     * Greatest distance in dp, on each axis, from a cluster's first item.
     */
    private static final int CLUSTER_SIZE = 40;

    private final Drawable mClusterMarker;
    private final ClusteringMapView mMapView;
    private final List<OverlayItem> mItems;
    private final MapViewActivity mActivity;
    private final List<List<OverlayItem>> mClusters = new ArrayList<List<OverlayItem>>();
    /**
     * One marker per snippet, so the activity's getMarker runs only once per place.
     */
    private final Map<String, Drawable> mMarkers = new HashMap<String, Drawable>();
    private final Paint mCountPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mClusterSize;
    /**
     * -1 matches no map zoom level, so the first clusters() call always groups.
     */
    private int mClusteredZoom = -1;
    private boolean mHidingMarkers = false;
    private BalloonOverlayView mBalloon;
    private OverlayItem mBalloonItem;

    public ClusteringMapOverlay(Drawable clusterMarker, ClusteringMapView mapView, List<OverlayItem> items) {
        mClusterMarker = clusterMarker;
        // Bottom centre at the origin: after draw translates the canvas to an item's pixel, the
        // marker's tip sits on the point, and onTap tests taps against these same bounds.
        mClusterMarker.setBounds(-clusterMarker.getIntrinsicWidth() / 2, -clusterMarker.getIntrinsicHeight(), clusterMarker.getIntrinsicWidth() / 2, 0);
        mMapView = mapView;
        mItems = items;
        // The map view must live in a MapViewActivity, or this cast throws ClassCastException.
        mActivity = (MapViewActivity) mapView.getContext();
        final float density = mapView.getResources().getDisplayMetrics().density;
        // With a density of 1.5, 40 dp becomes 60 px.
        mClusterSize = CLUSTER_SIZE * density;
        mCountPaint.setColor(Color.WHITE);
        mCountPaint.setTextAlign(Paint.Align.CENTER);
        mCountPaint.setFakeBoldText(true);
        mCountPaint.setTextSize(14 * density);
        mapView.setOnClusterMapZoomListener(this);
    }

    public boolean isHidingMarkers() {
        return mHidingMarkers;
    }

    public void setHidingMarkers(boolean hidingMarkers) {
        mHidingMarkers = hidingMarkers;
    }

    public void hideBalloon() {
        // Only detaches the view; mBalloon is kept for the next showBalloon.
        if (mBalloon != null) {
            mMapView.removeView(mBalloon);
        }
    }

    @Override
    public void onZoom(ZoomEvent event) {
        hideBalloon();
        cluster();
        mMapView.invalidate();
    }

    /**
     * The clusters at the map's current zoom, grouped again if the zoom changed since.
     */
    private List<List<OverlayItem>> clusters() {
        if (mClusteredZoom != mMapView.getZoomLevel()) {
            cluster();
        }
        return mClusters;
    }

    /**
     * One greedy pass in list order: an item joins the first cluster whose first item is less than
     * mClusterSize px away on both axes, or else it starts a new cluster. With 60 px and a first
     * item at (100,100), an item at (150,130) joins it, and one at (170,100) does not. The result
     * depends on item order, and each cluster keeps its first item as its anchor.
     */
    private void cluster() {
        mClusters.clear();
        final Projection projection = mMapView.getProjection();
        final Point point = new Point();
        final Point first = new Point();
        for (OverlayItem item : mItems) {
            projection.toPixels(item.getPoint(), point);
            List<OverlayItem> near = null;
            for (List<OverlayItem> cluster : mClusters) {
                projection.toPixels(cluster.get(0).getPoint(), first);
                if (Math.abs(point.x - first.x) < mClusterSize && Math.abs(point.y - first.y) < mClusterSize) {
                    near = cluster;
                    break;
                }
            }
            if (near == null) {
                near = new ArrayList<OverlayItem>();
                mClusters.add(near);
            }
            near.add(item);
        }
        mClusteredZoom = mMapView.getZoomLevel();
    }

    private Drawable getMarker(List<OverlayItem> cluster) {
        if (cluster.size() > 1) {
            return mClusterMarker;
        }
        final String placeId = cluster.get(0).getSnippet();
        if (!mMarkers.containsKey(placeId)) {
            mMarkers.put(placeId, mActivity.getMarker(placeId));
        }
        return mMarkers.get(placeId);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // Skipping the shadow pass draws each marker once per frame.
        if (shadow || mHidingMarkers) {
            return;
        }
        final Projection projection = mapView.getProjection();
        for (List<OverlayItem> cluster : clusters()) {
            final Point point = projection.toPixels(cluster.get(0).getPoint(), null);
            final Drawable marker = getMarker(cluster);
            canvas.save();
            canvas.translate(point.x, point.y);
            marker.draw(canvas);
            if (cluster.size() > 1) {
                // Centres the count vertically on the marker: the marker's centre y minus half of
                // ascent plus descent. With a bounds height of 40, a centre of -20, an ascent of
                // -13 and a descent of 3, the baseline is -20 + 5 = -15.
                canvas.drawText(String.valueOf(cluster.size()), 0, marker.getBounds().exactCenterY() - (mCountPaint.ascent() + mCountPaint.descent()) / 2, mCountPaint);
            }
            canvas.restore();
        }
    }

    /**
     * A tapped pin shows its balloon, a tapped cluster is centred and zoomed in on; a tap beside
     * the markers hides the balloon.
     */
    @Override
    public boolean onTap(GeoPoint p, MapView mapView) {
        if (mHidingMarkers) {
            return false;
        }
        final Projection projection = mapView.getProjection();
        final Point tap = projection.toPixels(p, null);
        final List<List<OverlayItem>> clusters = clusters();
        // Back to front, so where markers overlap, the one drawn last, on top, takes the tap.
        for (int i = clusters.size() - 1; i >= 0; i--) {
            final List<OverlayItem> cluster = clusters.get(i);
            final Point point = projection.toPixels(cluster.get(0).getPoint(), null);
            if (getMarker(cluster).getBounds().contains(tap.x - point.x, tap.y - point.y)) {
                if (cluster.size() > 1) {
                    hideBalloon();
                    // Centres on the cluster's first item, not its middle, then zooms in one
                    // level.
                    mapView.getController().animateTo(cluster.get(0).getPoint());
                    mapView.getController().zoomIn();
                } else {
                    showBalloon(cluster.get(0), getMarker(cluster).getBounds().height());
                }
                return true;
            }
        }
        hideBalloon();
        return false;
    }

    private void showBalloon(OverlayItem item, int markerHeight) {
        // Removing first keeps addView below from adding a view that already has the map as its
        // parent.
        hideBalloon();
        // Built once; the click listener reads mBalloonItem at click time, so it opens whichever
        // item was shown last.
        if (mBalloon == null) {
            mBalloon = new BalloonOverlayView(mActivity, markerHeight);
            mBalloon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(mActivity, PlaceActivity.class);
                    // The snippet must hold the place id as a number, or Long.parseLong throws
                    // NumberFormatException.
                    intent.putExtra("extras.place.id", Long.parseLong(mBalloonItem.getSnippet()));
                    mActivity.startActivity(intent);
                }
            });
        }
        mBalloonItem = item;
        mBalloon.setData(item);
        // MapView.LayoutParams pins the balloon to the item's geographic point, so it moves with
        // the map.
        mMapView.addView(mBalloon, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint()));
    }
}
