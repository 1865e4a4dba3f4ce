// Stand-in for Google Maps v1 (served nowhere): a plain map with no tiles. It keeps a centre and a
// zoom level (1..21) in Web-Mercator pixels (256 << zoom for the world), draws a plain background
// and its overlays, pans on drag and hands taps to its overlays.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Maps v1, no tiles are loaded: the map is a flat background colour under the overlays and
 * children, and the zoom range is fixed at 1 to 21 instead of depending on the area shown.
 */
public class MapView extends ViewGroup {

    private static final int MIN_ZOOM = 1;
    private static final int MAX_ZOOM = 21;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final MapController mController = new MapController(this);
    private GeoPoint mCenter = new GeoPoint(0, 0);
    private int mZoom = MIN_ZOOM;
    private int[] mPendingSpan;
    private ZoomControls mZoomControls;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    /**
     * These constructors accept any Context, whereas Maps v1 throws unless the view is created
     * inside a MapActivity.
     */
    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The API key is ignored here, while Maps v1 needs a valid key to fetch its map tiles.
     */
    public MapView(Context context, String apiKey) {
        super(context);
    }

    /**
     * A child placed at a GeoPoint, its bottom centre on the point.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public final GeoPoint point;

        public LayoutParams(int width, int height, GeoPoint point) {
            super(width, height);
            this.point = point;
        }
    }

    public List<Overlay> getOverlays() {
        return mOverlays;
    }

    public MapController getController() {
        return mController;
    }

    public GeoPoint getMapCenter() {
        return mCenter;
    }

    public int getZoomLevel() {
        return mZoom;
    }

    public Projection getProjection() {
        return new Projection() {
            @Override
            public Point toPixels(GeoPoint in, Point out) {
                final Point point = out == null ? new Point() : out;
                point.set((int) Math.round(worldX(in) - worldX(mCenter) + getWidth() / 2.0),
                        (int) Math.round(worldY(in) - worldY(mCenter) + getHeight() / 2.0));
                return point;
            }

            @Override
            public GeoPoint fromPixels(int x, int y) {
                return fromWorld(worldX(mCenter) + x - getWidth() / 2.0, worldY(mCenter) + y - getHeight() / 2.0);
            }
        };
    }

    public ZoomControls getZoomControls() {
        if (mZoomControls == null) {
            mZoomControls = new ZoomControls(getContext());
            mZoomControls.setOnZoomInClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.zoomIn();
                }
            });
            mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mController.zoomOut();
                }
            });
        }
        return mZoomControls;
    }

    public void displayZoomControls(boolean takeFocus) {
        getZoomControls().show();
        if (takeFocus) {
            mZoomControls.requestFocus();
        }
    }

    /**
     * Built-in controls sit at the bottom centre of the map.
     */
    public void setBuiltInZoomControls(boolean on) {
        // Passing false does nothing here, and once added the controls stay visible for good,
        // while Maps v1 removes them on false and fades them out after a short time.
        if (on) {
            addView(getZoomControls());
        }
    }

    void setCenter(GeoPoint point) {
        mCenter = point;
        requestLayout();
        invalidate();
    }

    int setZoom(int zoomLevel) {
        mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
        requestLayout();
        invalidate();
        return mZoom;
    }

    /**
     * Before the first layout the span is kept and fitted once the map has a size.
     */
    void zoomToSpan(int latSpanE6, int lonSpanE6) {
        if (getWidth() == 0 || getHeight() == 0) {
            mPendingSpan = new int[] { latSpanE6, lonSpanE6 };
            return;
        }
        // Mercator stretches latitude by 1 / cos(latitude) around the centre.
        final double latStretch = 1 / Math.cos(Math.toRadians(mCenter.getLatitudeE6() / 1E6));
        int zoom = MAX_ZOOM;
        while (zoom > MIN_ZOOM && (Math.abs(lonSpanE6) / 1E6 / 360 * (256L << zoom) > getWidth()
                || Math.abs(latSpanE6) / 1E6 / 360 * (256L << zoom) * latStretch > getHeight())) {
            zoom--;
        }
        setZoom(zoom);
    }

    private double worldX(GeoPoint point) {
        return (point.getLongitudeE6() / 1E6 + 180) / 360 * (256L << mZoom);
    }

    private double worldY(GeoPoint point) {
        final double sin = Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * (256L << mZoom);
    }

    private GeoPoint fromWorld(double x, double y) {
        final double lon = x / (256L << mZoom) * 360 - 180;
        final double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / (256L << mZoom)))));
        return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mPendingSpan != null && w > 0 && h > 0) {
            zoomToSpan(mPendingSpan[0], mPendingSpan[1]);
            mPendingSpan = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final Projection projection = getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();
            final Point anchor = child.getLayoutParams() instanceof LayoutParams
                    ? projection.toPixels(((LayoutParams) child.getLayoutParams()).point, null)
                    : new Point(getWidth() / 2, getHeight());
            child.layout(anchor.x - w / 2, anchor.y - h, anchor.x - w / 2 + w, anchor.y);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        for (Overlay overlay : new ArrayList<Overlay>(mOverlays)) {
            overlay.draw(canvas, this, true);
            overlay.draw(canvas, this, false);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * A drag pans the map and a tap goes to the overlays' onTap, topmost first, until one takes it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only a one-finger drag and a tap are handled, with no pinch or double-tap zoom and no
        // fling, all of which Maps v1 supports.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDragging = false;
                mLastX = ev.getX();
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (mDragging || Math.abs(ev.getX() - mLastX) > slop || Math.abs(ev.getY() - mLastY) > slop) {
                    mDragging = true;
                    setCenter(getProjection().fromPixels(Math.round(getWidth() / 2f + mLastX - ev.getX()),
                            Math.round(getHeight() / 2f + mLastY - ev.getY())));
                    mLastX = ev.getX();
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    final GeoPoint point = getProjection().fromPixels((int) ev.getX(), (int) ev.getY());
                    for (int i = mOverlays.size() - 1; i >= 0; i--) {
                        if (mOverlays.get(i).onTap(point, this)) {
                            break;
                        }
                    }
                }
                break;
        }
        return true;
    }
}
