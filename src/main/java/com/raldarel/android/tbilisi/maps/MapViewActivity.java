/*
 * Shows places from the app's content provider on a Google map as clustered pins. In create modes
 * it also lets the user long-press the map to drop a pin and save it as a new place. Loading runs
 * in AddPlacesTask: search() stores the text in mSearchString, the background query returns a
 * cursor, and on the UI thread addPlacesOverlay turns rows into overlay items, zoomToMarkers fits
 * the camera to them and the new clustering overlay is added to the map. dispatchTouchEvent
 * records a long-press pin in the latitude and longitude fields, which onClick later reads when it
 * inserts the place row. onCreate reads the create flags from intent extras and builds every view
 * and overlay the other methods use, so it must run first.
 */
package com.raldarel.android.tbilisi.maps;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;
import com.raldarel.android.tbilisi.utils.LocationUtils;
import com.raldarel.android.tbilisi.utils.location.LastLocationFinder;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;
import com.raldarel.android.tbilisi.utils.images.ImageRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity hosting the map, and also the click listener for the hide-markers, my-location and
 * add-place buttons that onCreate wires up.
 */
public class MapViewActivity extends SherlockMapActivity implements View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores whether the search bar is visible;
     * onRestoreInstanceState reads it back.
     */
    private static final String STATE_SEARCH_FRAGMENT = "state.search.fragment";

    /**
     * Intent extra keys read in onCreate; the two create-place extras must hold Boolean values
     * because they are cast directly.
     */
    public static final String EXTRA_PLACES_FILTER = "extra.places.filter";
    public static final String EXTRA_TYPE_CREATE_NEW_PLACE = "extra.type.create.new.place";
    public static final String EXTRA_TYPE_CREATE_NEW_PLACE_I_AM_STAYING = "extra.type.create.new.place.i.am.staying";
    public static final String ACTION_PIN_TAP = "com.raldarel.android.app.maps.action.pin.tap";

    /**
     * Map view whose overlay list is changed directly by the loading, hiding and long-press code,
     * so all of these paths share one list.
     */
    ClusteringMapView mMap_MV;

    /**
     * Assigned in onCreate once the map is found; the camera methods all use it.
     */
    private MapController mMapViewController;

    MyLocationOverlay mMyLocationOverlay;
    /**
     * Current clustering overlay of place pins; each load replaces it wholesale, and it is removed
     * from the map before a new one is built.
     */
    ClusteringMapOverlay mClusteringPlacesOverlay;
    /**
     * Holds the single pin dropped by a long press; onClick checks its size before a place may be
     * saved.
     */
    private PlacesOverlay mAddPlacesOverlay;

    protected LastLocationFinder mLastLocationFinder;

    Double mCurrentLat = null;
    Double mCurrentLon = null;
    /**
     * Mirrors the hidden state kept on mClusteringPlacesOverlay and is flipped by the hide-markers
     * button.
     */
    boolean mIsHidingMarkers = false;

    /**
     * Create-mode flags from the intent. Either one turns on long-press handling and the separate
     * zoom controls; only the first shows the add-place header and button and skips the initial
     * load.
     */
    boolean mIsTypeCreateNewPlace = false;
    boolean mIsTypeCreateNewIAmStayingPlace = false;
    PlaceMapFilter mPlacesFilter;

    private EditText mNewPlaceTitle_ET;
    private EditText mNewPlaceAddress_ET;
    private LinearLayout mSearchBar_LL;

    private ImageLoader mImageLoader;
    /**
     * Per-category marker cache keyed by category id. A null value is stored when no size matched
     * the screen density, and later lookups then fall back to the default pin.
     */
    private Map<String, Drawable> mCategoriesImages = new LinkedHashMap<String, Drawable>();

    /**
     * Position of the last valid long press in microdegrees (degrees times one million), the unit
     * GeoPoint uses; onClick divides by 1E6 when saving.
     */
    private int latitude;
    private int longitude;

    /**
     * Search text captured on the UI thread by search() before the task starts, so the background
     * query reads a fixed value; an empty string means no filter.
     */
    String mSearchString = "";
    private EditText mSearch_ET;

    /**
     * Long-press tracking: the start time is the DOWN event time, and it is set to zero when the
     * finger drifts or a second finger lands, which makes the UP check fail.
     */
    private long startTimeForLongClick;
    private float xScreenCoordinateForLongClick;
    private float yScreenCoordinateForLongClick;

	private float ylow;
	private float yhigh;
	private float xlow;
	private float xhigh;
    /**
     * A press must last strictly longer than this many milliseconds of event time, and the finger
     * must stay within xtolerance and ytolerance pixels of the DOWN point.
     */
    private int minMillisecondThresholdForLongClick = 400; //400msecs
	private float xtolerance = 10f, ytolerance = 10f;
	
    /**
     * Starts a new search on each change once the text has three or more characters. Typing "c" or
     * "ca" does nothing, "caf" runs a query, and every further keystroke runs another. Shortening
     * the text below three characters leaves the last result on the map.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        	if (s.toString().length() >=3){
        		search();
        	}
        }

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void afterTextChanged(final Editable s) {

        }

    };

    /**
     * Called from AddPlacesTask.onPostExecute on the UI thread, and that caller adds the new
     * overlay to the map afterwards, so this method only removes the old overlay and builds its
     * replacement. With a null or empty cursor, the old overlay is removed and
     * mClusteringPlacesOverlay keeps its old value.
     */
    final void addPlacesOverlay(Cursor cursor) {
        OverlayItem overlayItem;

        if (mClusteringPlacesOverlay != null) {
            mMap_MV.getOverlays().remove(mClusteringPlacesOverlay);
        }

        if (cursor != null && cursor.moveToFirst()) {
            List<OverlayItem> listGeoPoint = new ArrayList<OverlayItem>();

            // Column indexes are looked up once by name, so the projection in AddPlacesTask must
            // include these columns.
            final int _IDIndex = cursor.getColumnIndex("_id");
            final int latitudeIndex = cursor.getColumnIndex("places_latitude");
            final int longitudeIndex = cursor.getColumnIndex("places_longitude");
            final int titleIndex = cursor.getColumnIndex("places_title");

            GeoPoint geoPoint;
            Double doubleLatitude;
            Double doubleLongitude;
            int latitude;
            int longitude;
            String placeId;
            String placeTitle;
            do {
                doubleLatitude = cursor.getDouble(latitudeIndex);
                doubleLongitude = cursor.getDouble(longitudeIndex);
                // Degrees become integer microdegrees by truncation; for example, 41.7151 becomes
                // 41715100.
                latitude = (int) (doubleLatitude * 1E6);
                longitude = (int) (doubleLongitude * 1E6);

                geoPoint = new GeoPoint(latitude, longitude);

                placeId = cursor.getString(_IDIndex);
                placeTitle = cursor.getString(titleIndex);
                // The row id is stored as the item snippet, so code reading the item finds the
                // place id there.
                overlayItem = new OverlayItem(geoPoint, placeTitle, placeId);
                listGeoPoint.add(overlayItem);
            } while (cursor.moveToNext());

            // The cluster overlay gets the default pin drawable, the map view and all the items;
            // it is not put on the map here.
            mClusteringPlacesOverlay = new ClusteringMapOverlay(getResources().getDrawable(R.drawable.map_pin), mMap_MV, listGeoPoint);

            // zoomToMarkers rewinds this same cursor to compute the bounding box, and it closes
            // the cursor.
            zoomToMarkers(cursor);

            cursor.close();
        }
    }

    /**
     * Turns on location updates if needed and pans to the user once a fix exists. The pan runs as
     * a first-fix callback, so if there is no fix yet nothing moves until one arrives.
     */
    private void animateToMyLocation() {
        if (!mMyLocationOverlay.isMyLocationEnabled()) {
            mMyLocationOverlay.enableMyLocation();
        }
        mMyLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                mMapViewController.animateTo(mMyLocationOverlay.getMyLocation());
            }
        });
    }

    // Loads the places to show on the map, filtered by the current search text
    private final class AddPlacesTask extends AsyncTask<Void, Void, Cursor> {

        @Override
        protected void onPreExecute() {
            showProgressbar(true);
        }

        /**
         * Runs off the UI thread and reads only mPlacesFilter and mSearchString, which search() set
         * before calling execute.
         */
        @Override
        protected Cursor doInBackground(final Void... params) {
            final String[] projection = {
                        "_id",
                        "places_title",
                        "places_latitude",
                        "places_longitude",
                        "places_status"
            };

            String selection = null;
            List<String> selectionArgs = new ArrayList<String>();
            // The filter names one place, some places or a title query; unfiltered or none selects
            // every place.
            if (mPlacesFilter != null && !mPlacesFilter.isUnfiltered()) {
                if (mPlacesFilter.getPlaceId() != null) {
                    selection = "places._id = ?";
                    selectionArgs.add(String.valueOf(mPlacesFilter.getPlaceId()));
                } else if (mPlacesFilter.getPlaceIds() != null) {
                    selection = "places._id IN (" + TextUtils.join(",", Collections.nCopies(mPlacesFilter.getPlaceIds().length, "?")) + ")";
                    for (Long placeId : mPlacesFilter.getPlaceIds()) {
                        selectionArgs.add(String.valueOf(placeId));
                    }
                } else if (mPlacesFilter.getQuery() != null) {
                    selection = "places_title LIKE ?";
                    selectionArgs.add("%" + mPlacesFilter.getQuery() + "%");
                }
            }
            // The text is wrapped in wildcards and passed as a bound argument, so "caf" matches
            // any title containing "caf"; empty text narrows nothing.
            if (!TextUtils.isEmpty(mSearchString)) {
                selection = (selection == null ? "" : selection + " AND ") + "places_title LIKE ?";
                selectionArgs.add("%" + mSearchString + "%");
            }

            Cursor cursor = getContentResolver().query(
                        Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
                        projection,
                        selection,
                        selectionArgs.toArray(new String[selectionArgs.size()]),
                        null);

            return cursor;
        }

        /**
         * Back on the UI thread, the overlay is added here after addPlacesOverlay has built it. An
         * empty result skips both steps, so the previous overlay stays on the map.
         */
        @Override
        protected void onPostExecute(final Cursor cursor) {

            showProgressbar(false);

            if (cursor != null && cursor.moveToFirst()) {
                addPlacesOverlay(cursor);
                mMap_MV.getOverlays().add(mClusteringPlacesOverlay);
            } else if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Entry point for the text watcher; each call copies the field text and starts a fresh task.
     */
    final void search() {
        mSearchString = mSearch_ET.getText().toString();
        new AddPlacesTask().execute();
    }

    /**
     * Fits the camera to every row in the cursor. It tracks the minimum and maximum microdegree
     * latitude and longitude, zooms to their differences and animates to their midpoint. Along the
     * way it closes the cursor.
     */
    private void zoomToMarkers(Cursor cursor) {
    	    	
        int minLatitude;
		int minLongitude;
		int maxLatitude;
		int maxLongitude;
		int latitude;
		int longitude;
		
		// Bounds are kept as {min lat, min lon, max lat, max lon}, seeded with wide starting
		// values that each point then pulls toward the real extremes.
		int[] span = {99999999,99999999,-99999999,-99999999}; // lat0, lon0, Lat1, Lon1
        if (mClusteringPlacesOverlay != null) {
            mMap_MV.getOverlays().remove(mClusteringPlacesOverlay);
		    synchronized (mClusteringPlacesOverlay){
		    span[0] = 99999999;span[1] = 99999999;
		    span[2] = -99999999;span[3] = -99999999;
		    }
        }
        
        if (cursor != null && cursor.moveToFirst()) {
            final int latitudeIndex = cursor.getColumnIndex("places_latitude");
            final int longitudeIndex = cursor.getColumnIndex("places_longitude");

            // The first row seeds both the running minimum and the running maximum.
            minLatitude = (int) (cursor.getDouble(latitudeIndex)* 1E6);
            minLongitude = (int) (cursor.getDouble(longitudeIndex)* 1E6);

            maxLatitude= (int) (cursor.getDouble(latitudeIndex)* 1E6);
            maxLongitude= (int) (cursor.getDouble(longitudeIndex)* 1E6);

			synchronized (span){
		    if (minLatitude < span[0]){
		    	span[0] = minLatitude;
		    }
		    if (minLongitude < span[1]){
		    	span[1] = minLongitude;
		    }
		    if (maxLatitude> span[2]){
		    	span[2] = maxLatitude;
		    }
		    if (maxLongitude> span[3]){
		    	span[3] = maxLongitude;
		    }
			}
			
            do {
                latitude = (int) (cursor.getDouble(latitudeIndex)*1E6);
                longitude = (int) (cursor.getDouble(longitudeIndex)*1E6);

                if (latitude < minLatitude) {
                    minLatitude = latitude;
                }
                if (latitude > maxLatitude) {
                    maxLatitude= latitude;
                }
                if (longitude < minLongitude) {
                    minLongitude= longitude;
                }
                if (longitude > maxLongitude) {
                    maxLongitude = longitude;
                }
			    synchronized (span){
			    if (minLatitude < span[0]){
			    	span[0] = minLatitude;
			    }
			    if (minLongitude < span[1]){
			    	span[1] = minLongitude;
			    }
			    if (maxLatitude> span[2]){
			    	span[2] = maxLatitude;
			    }
			    if (maxLongitude> span[3]){
			    	span[3] = maxLongitude;
			    }
				}
            } while (cursor.moveToNext());
            cursor.close();
			
            mMapViewController.zoomToSpan(span[2] - span[0], span[3] - span[1]);
            // The center is the integer midpoint of the bounds; for example, (41700000 + 41720000)
            // / 2 = 41710000.
            mMapViewController.animateTo(new GeoPoint((span[2] + span[0]) / 2, (span[3] + span[1]) / 2), new Runnable() {

                @Override
                public void run() {
        	
                }
            });

        }

    }
    
    /**
     * In either create mode, watches every touch for a long press before the map sees it. The
     * event is always passed on to super, so panning and zooming keep working.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent ev) {
        if (mIsTypeCreateNewPlace || mIsTypeCreateNewIAmStayingPlace) {

            int action = ev.getAction();
            if ((action == MotionEvent.ACTION_DOWN)) {
                // The DOWN event time equals the gesture's down time, which the UP branch compares
                // against.
                startTimeForLongClick = ev.getEventTime();
                xScreenCoordinateForLongClick = ev.getX();
                yScreenCoordinateForLongClick = ev.getY();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // pan
                if (ev.getPointerCount() > 1) {
                    // more than one finger on screen			        	
                    startTimeForLongClick = 0;
                } else {
                    // Inclusive window check: with DOWN at (100, 200) and a tolerance of 10, a
                    // move to (110, 200) keeps the press alive, but a move to (112, 200) resets
                    // it.
                    float xCurrentCoordinate = ev.getX();
                    float yCurrentCoordinate = ev.getY();
                    xlow = xScreenCoordinateForLongClick-xtolerance;
                    xhigh = xScreenCoordinateForLongClick+xtolerance;
                    ylow = yScreenCoordinateForLongClick-ytolerance;
                    yhigh = yScreenCoordinateForLongClick+ytolerance;		        		
                    if (!(xCurrentCoordinate>=xlow && xCurrentCoordinate<=xhigh && yCurrentCoordinate>=ylow && yCurrentCoordinate<=yhigh)) {
                        // Not currently a long click
                        startTimeForLongClick = 0;
                    }	
                }
            } else if (action == MotionEvent.ACTION_UP) {	
                long currentTime = ev.getEventTime();
                long downTime = ev.getDownTime();
                float xCurrentCoordinate;
                float yCurrentCoordinate;

                // The times are equal only when a DOWN was recorded and no MOVE has reset it
                // since.
                if (startTimeForLongClick == downTime) {
                    //There is no finger dragging - check distance
                    long timeDiff = currentTime-startTimeForLongClick;
                    // Elapsed event time must exceed 400 ms, so an UP at exactly 400 ms does not
                    // qualify.
                    if (timeDiff>minMillisecondThresholdForLongClick) {
                        xCurrentCoordinate = ev.getX();
                        yCurrentCoordinate = ev.getY();
                        xlow = xScreenCoordinateForLongClick-xtolerance;
                        xhigh = xScreenCoordinateForLongClick+xtolerance;
                        ylow = yScreenCoordinateForLongClick-ytolerance;
                        yhigh = yScreenCoordinateForLongClick+ytolerance;
				        
                        // Check if end point within tolerances
                        if (xCurrentCoordinate>xlow && xCurrentCoordinate<xhigh && yCurrentCoordinate>ylow && yCurrentCoordinate<yhigh) {
                            //Valid Long Click
					        GeoPoint p = mMap_MV.getProjection().fromPixels((int)ev.getX(ev.getPointerCount() - 1), (int)(ev.getY(ev.getPointerCount() - 1) - getSupportActionBar().getHeight()));

					        // p comes from the UP pixel position with the action bar height
					        // subtracted from y, so the point is read relative to the map's top
					        // edge. Its microdegree coordinates are kept for onClick to save.
					        longitude = p.getLongitudeE6();
                            latitude = p.getLatitudeE6();

                            GeoPoint point = new GeoPoint(latitude, longitude);
                            final OverlayItem overlayItem = new OverlayItem(point, "", "1");

                            // Clearing first keeps at most one pending pin, so a second long press
                            // moves the pin instead of adding another.
                            mAddPlacesOverlay.clearOverlays();

                            mAddPlacesOverlay.addOverlay(overlayItem);

                            mMap_MV.getOverlays().add(mAddPlacesOverlay);
                        }
                    }
                }
	    		}
	    	}
	    	return super.dispatchTouchEvent(ev);
    }
    
    /**
     * Shows the progress indicator, asks isRouteDisplayed on a background thread and, when the
     * answer is true, shows a yes/no dialog whose buttons only close it. In this class
     * isRouteDisplayed returns false, so no dialog appears unless a subclass overrides it.
     */
    protected void getLocationAndStartNavigation() {
    	
         new AsyncTask<Void, Void, Boolean>() {
             @Override
             protected void onPreExecute() {
                 showProgressbar(true);
             }
    		
			@Override
             protected Boolean doInBackground(Void... params) {
                 return MapViewActivity.this.isRouteDisplayed();
             }
    		
             @Override
             protected void onPostExecute(Boolean result) {
            	 
            	 showProgressbar(false);
            	 
                 if (result) {
                     AlertDialog.Builder  disconnectRouteDialog = new AlertDialog.Builder(MapViewActivity.this);
                     disconnectRouteDialog.setTitle(R.string.app_name);
                     disconnectRouteDialog.setMessage("Do you want to disconnect route ?");
                     disconnectRouteDialog.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                 		public void onClick(DialogInterface dialog, int which) {
                 			}
                 		});
                     disconnectRouteDialog.setNegativeButton("no", new DialogInterface.OnClickListener() {
                 		public void onClick(DialogInterface dialog, int which) {
                 			
                 			}
                 		});
                     disconnectRouteDialog.show();
                 }
             }
         }.execute();
    }
    
    /**
     * Picks the pin drawable for a place. It reads the first category linked to the place, returns
     * the cached drawable for that category or builds one from the category's marker image, and
     * falls back to R.drawable.map_red. Every returned drawable has bounds set so that its bottom
     * center sits on the point.
     */
    public Drawable getMarker(final String placeId) {
        Drawable marker = null;

        final String[] projection = {
        "places_categories._id",
        "places_categories_category_id",
        "places_categories_place_id"
        };

        // The place id is joined straight into the selection text, so placeId must be a plain
        // numeric id.
        Cursor cursorCategoryForThisPlace = getContentResolver().query(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_categories"),
                projection,
                "places_categories_place_id = " + placeId,
                null,
                null);


        String categoryId = "";

        final int categoryColumn = cursorCategoryForThisPlace.getColumnIndex("places_categories_category_id");

        if (cursorCategoryForThisPlace != null) {
            // When a place has several categories, only the first linked one is used.
            if (cursorCategoryForThisPlace.moveToFirst()) {
                categoryId = cursorCategoryForThisPlace.getString(categoryColumn);
            }

            cursorCategoryForThisPlace.close();
        }

        if (!TextUtils.isEmpty(categoryId)) {
            // A cached entry is used even when it is null, which happens when no size matched the
            // screen density; the fallback below then applies.
            if (mCategoriesImages.containsKey(categoryId)) {
                marker = mCategoriesImages.get(categoryId);
            } else {

                final String[] projectionsCategory = {
                    "categories._id",
                    "categories_marker"
                };

                final Cursor cursorCategory = getContentResolver().query(
                    Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories"),
                    projectionsCategory,
                    "categories._id = " + categoryId,
                    null,
                    null);

                if (cursorCategory != null) {
                    if (cursorCategory.moveToFirst()) {
                        final String imageUrl = cursorCategory.getString(cursorCategory.getColumnIndex("categories_marker"));

                        final Bitmap markerImage = mImageLoader.loadBitmap(new ImageRequest(imageUrl, null, null));

                        DisplayMetrics displaymetrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                        int densityDpi = displaymetrics.densityDpi;

                        // The marker is scaled to a fixed pixel size for each density bucket. Any
                        // other density leaves marker null, so the default pin is returned and
                        // null is cached for the category.
                        switch(densityDpi) {
                            case DisplayMetrics.DENSITY_HIGH:
                                marker = new BitmapDrawable(Bitmap.createScaledBitmap(markerImage, 63, 78, true));
                                break;
                            case DisplayMetrics.DENSITY_LOW:
                                marker = new BitmapDrawable(Bitmap.createScaledBitmap(markerImage, 16, 20, true));
                                break;
                            case DisplayMetrics.DENSITY_MEDIUM:
                                marker = new BitmapDrawable(Bitmap.createScaledBitmap(markerImage, 29, 37, true));
                                break;
                            case DisplayMetrics.DENSITY_XHIGH:
                                marker = new BitmapDrawable(Bitmap.createScaledBitmap(markerImage, 109, 135, true));
                                break;
                        }

                        if (marker != null) {
                            // Bounds run from minus half the width to plus half, and from minus
                            // the height to zero, which puts the bottom center on the point; a 20
                            // by 30 image gets (-10, -30, 10, 0).
                            marker.setBounds(-(marker.getIntrinsicWidth() / 2), -marker.getIntrinsicHeight(), marker.getIntrinsicWidth()/2, 0);
                        }

                        mCategoriesImages.put(categoryId, marker);
                    }

                    cursorCategory.close();
                }
            }
        }

        if (marker == null) {
            marker = getResources().getDrawable(R.drawable.map_red);
            marker.setBounds(-(marker.getIntrinsicWidth() / 2), -marker.getIntrinsicHeight(), marker.getIntrinsicWidth()/2, 0);
        }

        return marker;

    }

    /**
     * Required by the Maps MapActivity base class; this activity reports that no route is shown.
     */
    protected boolean isRouteDisplayed() {
    	return false;
    }

    /**
     * The hide-markers case and unknown ids return without moving the camera; the my-location and
     * add-place cases break out to animateToMyLocation.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            // Hiding clears every overlay, including the location and pending-pin overlays;
            // showing again adds back only the places and location overlays.
            case R.id.map_view_hide_markers_iv:
                if (mClusteringPlacesOverlay != null){
                	if (!mClusteringPlacesOverlay.isHidingMarkers() && mMyLocationOverlay != null) {
						mMap_MV.getOverlays().clear();
						mMap_MV.invalidate();
						mClusteringPlacesOverlay.hideBalloon();
                        mIsHidingMarkers = true;
                        mClusteringPlacesOverlay.setHidingMarkers(true);
                    } else {
						mMap_MV.getOverlays().add(mClusteringPlacesOverlay);
						mMap_MV.getOverlays().add(mMyLocationOverlay);
						mMap_MV.invalidate();
						mIsHidingMarkers = false;
                        mClusteringPlacesOverlay.setHidingMarkers(false);
                    }
            	}
                return;
            case R.id.map_view_my_location_iv:
                break;
            case R.id.map_view_add_new_place_b :

                // An empty title shows an error and leaves the form; the code still falls through
                // to animateToMyLocation.
                if (mNewPlaceTitle_ET.length() <= 0) {
                    mNewPlaceTitle_ET.setError(getString(R.string.error_empty_place_title));
                    break;
                }

                // Saving needs a pin from a long press; without one nothing is written.
                if (mAddPlacesOverlay.size() > 0) {
                    final ContentValues contentValue = new ContentValues();
                    contentValue.clear();

                    String address = mNewPlaceAddress_ET.getText().toString();

                    // When no address was typed, the geocoder is asked for one address at the pin
                    // and its first line is written into the address box. An IOException is
                    // printed and ignored.
                    if (TextUtils.isEmpty(address)) {
                        Geocoder geocoder = new Geocoder(this);
                                      List<Address> listAddresses;
                                        try {
                                                listAddresses = geocoder.getFromLocation(latitude/(float)1E6, longitude/(float)1E6, 1);
                                                if(listAddresses != null && listAddresses.size() > 0) {
                                                    mNewPlaceAddress_ET.setText(listAddresses.get(0).getAddressLine(0).toString());
                                                }
                                        } catch (IOException e) {
                                                e.printStackTrace();
                                        }
                    }

                    contentValue.put("places_adress", mNewPlaceAddress_ET.getText().toString());
                    contentValue.put("places_title", mNewPlaceTitle_ET.getText().toString());
                    contentValue.put("places_manually_added", 0);
                    contentValue.put("places_status", 0);
                    // Stored in degrees; for example, 41715100 / 1E6 gives about 41.7151.
                    contentValue.put("places_latitude", latitude/(float)1E6);
                    contentValue.put("places_longitude", longitude/(float)1E6);

                    // In this code a places_i_am_staying value of 0 marks the staying place. The
                    // new row gets 0, and every existing row holding 0 is switched to 1 before the
                    // insert, so only the new row ends up marked.
                    if (mIsTypeCreateNewIAmStayingPlace) {
                        contentValue.put("places_i_am_staying", 0);

                        final String[] projectionsPlacesIAmStaying = {
                                "places._id",
                                "places_i_am_staying"
                        };

                            final Cursor cursorPlacesIAmStaying = getContentResolver().query(
                                           Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
                                           projectionsPlacesIAmStaying,
                                           "places_i_am_staying = 0",
                                           null,
                                           null);

                            ContentValues contentValueOldPlaceIAmStaying = new ContentValues();
                            contentValueOldPlaceIAmStaying.put("places_i_am_staying", 1);

                        if (cursorPlacesIAmStaying.moveToFirst()) {
                            // Walks the cursor by its count, updating each matching row by the id
                            // in column 0.
                            for(int i=0; i < cursorPlacesIAmStaying.getCount(); i++) {

                                getContentResolver().update(
                                    Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
                                    contentValueOldPlaceIAmStaying,
                                    "places._id = " + cursorPlacesIAmStaying.getString(0),
                                    null);

                                cursorPlacesIAmStaying.moveToNext();
                            }
                        }
                        cursorPlacesIAmStaying.close();
                    }

                    contentValue.put("places_bookmark", 0);

                    // A non-null uri means the insert succeeded, and the activity closes; a null
                    // uri keeps the form open.
                    final Uri uri = getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), contentValue);

                    if (uri != null) {
                        finish();
                    }
                }
                break;
            default:
                return;
        }
        animateToMyLocation();
    }

    /**
     * Reads the mode flags, binds views and listeners, and builds the overlays, location finder
     * and image loader. It then starts loading places unless in create-new-place mode. The window
     * feature must be requested before setContentView.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(R.layout.activity_map_view);

        // The indeterminate spinner starts hidden; showProgressbar turns it on around each
        // background task.
        getSherlock().setProgressBarIndeterminateVisibility(false);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.map);

        Intent intent = getIntent();

        // The launching intent must carry extras, because getExtras() is used without a null
        // check.
        mPlacesFilter = (PlaceMapFilter) intent.getExtras().get(EXTRA_PLACES_FILTER);

        if (intent.hasExtra(EXTRA_TYPE_CREATE_NEW_PLACE)) {
            mIsTypeCreateNewPlace = (Boolean) intent.getExtras().get(EXTRA_TYPE_CREATE_NEW_PLACE);
        }

        if (intent.hasExtra(EXTRA_TYPE_CREATE_NEW_PLACE_I_AM_STAYING)) {
            mIsTypeCreateNewIAmStayingPlace = (Boolean) intent.getExtras().get(EXTRA_TYPE_CREATE_NEW_PLACE_I_AM_STAYING);
        }

        if (mIsTypeCreateNewPlace) {
            findViewById(R.id.map_view_header_add_new_place_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.map_view_add_new_place_b).setVisibility(View.VISIBLE);
        }

        mMap_MV = (ClusteringMapView)findViewById(R.id.map_view_mv);
        mMapViewController = mMap_MV.getController();
        mNewPlaceAddress_ET = (EditText) findViewById(R.id.map_view_add_new_place_address_et);
        mNewPlaceTitle_ET = (EditText) findViewById(R.id.map_view_add_new_place_title_et);

        mSearchBar_LL = (LinearLayout) findViewById(R.id.map_view_search_ll);
        mSearch_ET = (EditText) findViewById(R.id.map_view_search_et);
        mSearch_ET.addTextChangedListener(mTextWatcher);

        findViewById(R.id.map_view_add_new_place_b).setOnClickListener(this);
        findViewById(R.id.map_view_my_location_iv).setOnClickListener(this);
        findViewById(R.id.map_view_hide_markers_iv).setOnClickListener(this);


        mMyLocationOverlay = new MyLocationOverlay(this, mMap_MV);
        mMap_MV.getOverlays().add(mMyLocationOverlay);
        mAddPlacesOverlay = new PlacesOverlay(this);

        this.mLastLocationFinder = LocationUtils.createProvider(this);

        mImageLoader = new ImageLoader(this);

        // Create modes place the map's own zoom controls inside layout_zoom and prompt for a long
        // press; otherwise the built-in zoom controls are used.
        if (mIsTypeCreateNewPlace || mIsTypeCreateNewIAmStayingPlace) {
                ((LinearLayout) findViewById(R.id.layout_zoom)).addView(mMap_MV.getZoomControls(), new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                mMap_MV.displayZoomControls(true);
                Toast.makeText(this, "Long click in the map to add...", Toast.LENGTH_SHORT).show();
        } else {
    	mMap_MV.setBuiltInZoomControls(true);
        }

        // Starts with the search bar hidden.
        toggleSearch(false, false);

        if (!mIsTypeCreateNewPlace) {
            new AddPlacesTask().execute();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater menuInflater = getSherlock().getMenuInflater();
        menuInflater.inflate(R.menu.map_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home button returns to MainActivity with CLEAR_TOP, dropping activities above it; the
     * item is still passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	switch (item.getItemId()) {
            case android.R.id.home: {
                Intent mainMenuIntent = new Intent(this, MainActivity.class);
                mainMenuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mainMenuIntent);
                break;
            }
            case R.id.menu_map_search:
                toggleSearch(true, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Location updates are turned off while the activity is paused and turned back on in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mMyLocationOverlay.isMyLocationEnabled()) {
            mMyLocationOverlay.disableMyLocation();
        }
    }

    /**
     * If the search bar was visible when state was saved, it is shown again.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_SEARCH_FRAGMENT)) {
            toggleSearch(true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mMyLocationOverlay.isMyLocationEnabled()) {
            mMyLocationOverlay.enableMyLocation();
        }
        // In create modes, the first fix centers the map on the user at zoom level 13 so a pin can
        // be dropped nearby; this uses mMapViewController directly.
        mMyLocationOverlay.runOnFirstFix(new Runnable() {
            @Override
            public void run() {
                if (mIsTypeCreateNewPlace || mIsTypeCreateNewIAmStayingPlace) {
                    if (!mMyLocationOverlay.isMyLocationEnabled()) {
                        mMyLocationOverlay.enableMyLocation();
                        mMyLocationOverlay.disableMyLocation();
                    }
                    mMapViewController.setCenter(mMyLocationOverlay.getMyLocation());
                    mMapViewController.setZoom(13);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // isShown is true only if the bar and all of its ancestors are visible.
        outState.putBoolean(STATE_SEARCH_FRAGMENT, mSearchBar_LL.isShown());
    }

    /**
     * Toggles the action bar spinner enabled by the window feature requested in onCreate.
     */
    public void showProgressbar(boolean show) {
        getSherlock().setProgressBarIndeterminateVisibility(show);
    }

    /**
     * Showing acts only when the bar is hidden: it makes the bar visible, focuses the field and
     * toggles the keyboard. Hiding uses INVISIBLE, so the bar keeps its layout space, and it
     * closes the keyboard for the field's window.
     */
    protected void toggleSearch(boolean show, boolean requestFocus) {
        final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (show) {
            if (!mSearchBar_LL.isShown()) {
                mSearchBar_LL.setVisibility(View.VISIBLE);
                mSearch_ET.requestFocus();
                inputMethodManager.toggleSoftInput(0, 0);
            }
        } else {
            if (mSearchBar_LL.isShown()) {
                mSearchBar_LL.setVisibility(View.INVISIBLE);
                mSearch_ET.clearFocus();
                inputMethodManager.hideSoftInputFromWindow(mSearch_ET.getWindowToken(), 0);
            }
        }
    }

    /**
     * Same bounding-box fit as the cursor version, but for a list of points. It relies on
     * mMapViewController already being set, and an empty list leaves the camera as it is.
     */
    public void zoomToMarkers(List<GeoPoint> listGeoPoint) {
    	int minLatitude = 0;
		int minLongitude  = 0;
		int maxLatitude= 0;
		int maxLongitude= 0;
		int latitude = 0;
		int longitude = 0;
		
		int[] span = {99999999,99999999,-99999999,-99999999}; // lat0, lon0, Lat1, Lon1
        if (mClusteringPlacesOverlay != null) {
            mMap_MV.getOverlays().remove(mClusteringPlacesOverlay);
		    synchronized (mClusteringPlacesOverlay){
		    span[0] = 99999999;span[1] = 99999999;
		    span[2] = -99999999;span[3] = -99999999;
		    }
        }
        
        if (listGeoPoint.size()>0) {


            minLatitude = listGeoPoint.get(0).getLatitudeE6();
            minLongitude = listGeoPoint.get(0).getLongitudeE6();

            maxLatitude= listGeoPoint.get(0).getLatitudeE6();
            maxLongitude= listGeoPoint.get(0).getLongitudeE6();

			synchronized (span){
		    if (minLatitude < span[0]){
		    	span[0] = minLatitude;
		    }
		    if (minLongitude < span[1]){
		    	span[1] = minLongitude;
		    }
		    if (maxLatitude> span[2]){
		    	span[2] = maxLatitude;
		    }
		    if (maxLongitude> span[3]){
		    	span[3] = maxLongitude;
		    }
			}
			
            int i=0;
            do {
                latitude = listGeoPoint.get(i).getLatitudeE6();
                longitude = listGeoPoint.get(i).getLongitudeE6();

                if (latitude < minLatitude) {
                    minLatitude = latitude;
                }
                if (latitude > maxLatitude) {
                    maxLatitude= latitude;
                }
                if (longitude < minLongitude) {
                    minLongitude= longitude;
                }
                if (longitude > maxLongitude) {
                    maxLongitude = longitude;
                }
			    synchronized (span){
			    if (minLatitude < span[0]){
			    	span[0] = minLatitude;
			    }
			    if (minLongitude < span[1]){
			    	span[1] = minLongitude;
			    }
			    if (maxLatitude> span[2]){
			    	span[2] = maxLatitude;
			    }
			    if (maxLongitude> span[3]){
			    	span[3] = maxLongitude;
			    }
				}
            } while (++i<listGeoPoint.size());

            // The spans are the differences of the bounds; for example, a maximum of 41720000
            // minus a minimum of 41700000 gives 20000.
            int latSpan = span[2] - span[0];
            int lonSpan = span[3] - span[1];

            mMapViewController.zoomToSpan(latSpan, lonSpan);
            mMapViewController.animateTo(new GeoPoint((span[2] + span[0]) / 2, (span[3] + span[1]) / 2));
            
            mMapViewController.setZoom(mMap_MV.getZoomLevel()-1);
            mMapViewController.zoomIn();

        }

    }

    
}
