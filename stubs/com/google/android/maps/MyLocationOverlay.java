// Stand-in for Google Maps v1 (served nowhere): the device's fix from LocationManager's GPS and
// network providers, drawn as a dot on the map.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class MyLocationOverlay extends Overlay implements LocationListener {

    private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

    private final LocationManager mLocationManager;
    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mFirstFixRunnables = new ArrayList<Runnable>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Location mLocation;
    private boolean mEnabled;

    public MyLocationOverlay(Context context, MapView mapView) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mMapView = mapView;
        mPaint.setColor(Color.BLUE);
    }

    /**
     * Takes the newest last known fix and listens to both providers where the device has them.
     */
    public boolean enableMyLocation() {
        for (String provider : PROVIDERS) {
            if (mLocationManager.getAllProviders().contains(provider)) {
                final Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (mLocation == null || last.getTime() > mLocation.getTime())) {
                    onLocationChanged(last);
                }
                mLocationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                mEnabled = true;
            }
        }
        return mEnabled;
    }

    public void disableMyLocation() {
        mLocationManager.removeUpdates(this);
        mEnabled = false;
    }

    public boolean isMyLocationEnabled() {
        return mEnabled;
    }

    public GeoPoint getMyLocation() {
        return mLocation == null ? null
                : new GeoPoint((int) (mLocation.getLatitude() * 1E6), (int) (mLocation.getLongitude() * 1E6));
    }

    /**
     * Runs the runnable on the UI thread once a fix exists: now, or when the first one arrives.
     */
    public boolean runOnFirstFix(Runnable runnable) {
        if (mLocation != null) {
            mHandler.post(runnable);
            return true;
        }
        mFirstFixRunnables.add(runnable);
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
        for (Runnable runnable : mFirstFixRunnables) {
            mHandler.post(runnable);
        }
        mFirstFixRunnables.clear();
        mMapView.invalidate();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        final GeoPoint myLocation = getMyLocation();
        // The fix is drawn as a plain filled dot, while Maps v1 draws its location marker with a
        // circle showing the fix's accuracy.
        if (!shadow && myLocation != null) {
            final Point point = mapView.getProjection().toPixels(myLocation, null);
            canvas.drawCircle(point.x, point.y, 8 * mapView.getResources().getDisplayMetrics().density, mPaint);
        }
    }
}
