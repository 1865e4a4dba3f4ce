/*
 * Drives the app under Robolectric to check the places map: opening it from each screen that has a
 * map entry, which pins it loads, how they cluster and answer taps, the search bar, hiding
 * markers, the location button and the two create-place modes. Each test starts the app through
 * startApp, either synced from a CityCardService server or with no places, then walks from screen
 * to screen with follow, which builds the next started activity and idles the looper. The map
 * helper also waits for the clustering overlay, because pins, counts, press and tap all read or
 * touch the map view once its places are in. The server, when set, is stopped after every test.
 */
package com.raldarel.android.tbilisi.maps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.app.FragmentActivity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.TestSupport;
import com.raldarel.android.tbilisi.categories.CategoriesActivity;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.my_tbilisi.MyTbilisiActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;
import com.raldarel.android.tbilisi.places.PlacesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import cityservice.CityCardService;

@RunWith(RobolectricTestRunner.class)
public class MapViewActivityTest {

    /**
     * One URI serves both the updates in setPlace and the queries in save and
     * createModesSaveOnePlace.
     */
    private static final Uri PLACES = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");

    /**
     * Set only by startApp(true), so it stays null for tests that start without syncing.
     */
    private CityCardService server;
    private MainActivity main;
    /**
     * The home screen's category list; the helpers count some rows from its end: count - 2 opens
     * My Tbilisi and count - 3 the directory.
     */
    private ListView home;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /** The app as it starts, with the server's places synced or with none. */
    private void startApp(boolean sync) throws Exception {
        // The server is started before the synced app, and the main activity is kept for menu
        // clicks and provider access.
        if (sync) {
            server = TestSupport.startServer();
            main = TestSupport.startSyncedApp();
        } else {
            // The unsynced start goes through skipFirstRun first; the place table then holds only
            // what the test itself inserts or saves.
            TestSupport.skipFirstRun();
            main = TestSupport.startApp();
        }
        home = (ListView) main.findViewById(R.id.main_category_lv);
    }

    /**
     * Takes the intent the source screen last started, turns it into a running activity of the
     * given type, then idles so work it posted on start can run.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        T next = TestSupport.follow(type, shadowOf(from).getNextStartedActivity());
        TestSupport.idle();
        return next;
    }

    /** Follows to the map and waits for its pins. */
    private static MapViewActivity map(Activity from) throws Exception {
        final MapViewActivity map = follow(from, MapViewActivity.class);
        // The overlay field is set once the map's places have loaded; pins dereferences it by
        // reflection, so reading it earlier would fail.
        TestSupport.idleUntil(() -> map.mClusteringPlacesOverlay != null);
        return map;
    }

    private MapViewActivity homeMap() throws Exception {
        shadowOf(main).clickMenuItem(R.id.menu_main_map);
        return map(main);
    }

    private MyTbilisiActivity myTbilisi() throws Exception {
        // Second row from the end of the home list, with item id 0.
        home.performItemClick(null, home.getAdapter().getCount() - 2, 0);
        return loaded(follow(main, MyTbilisiActivity.class));
    }

    private static <T extends FragmentActivity> T loaded(final T activity) throws Exception {
        // Waits until no support loader is still running, so the screen's cursors are in place
        // before the test reads or clicks it.
        TestSupport.idleUntil(() -> !activity.getSupportLoaderManager().hasRunningLoaders());
        return activity;
    }

    /** The titles of the map's pins, each checked to lie on the map. */
    @SuppressWarnings("unchecked")
    private static List<String> pins(MapViewActivity map) throws Exception {
        // The overlay keeps its items in a private field, read here by reflection; renaming that
        // field makes this helper fail at run time.
        java.lang.reflect.Field items = ClusteringMapOverlay.class.getDeclaredField("mItems");
        items.setAccessible(true);
        List<String> titles = new ArrayList<String>();
        for (OverlayItem item : (List<OverlayItem>) items.get(map.mClusteringPlacesOverlay)) {
            Point point = map.mMap_MV.getProjection().toPixels(item.getPoint(), null);
            // Every pin must project inside the view, 0 <= x < width and 0 <= y < height, so the
            // map's centre and zoom must frame all loaded places.
            assertTrue(point.x >= 0 && point.x < map.mMap_MV.getWidth() && point.y >= 0 && point.y < map.mMap_MV.getHeight());
            titles.add(item.getTitle());
        }
        // Sorted so the assertions do not depend on the order the overlay stores its items in.
        Collections.sort(titles);
        return titles;
    }

    /** The cluster counts the map draws. */
    private static List<String> counts(MapViewActivity map) {
        final List<String> texts = new ArrayList<String>();
        // Draws the whole map onto a 320 x 480 canvas whose drawText records each string instead
        // of painting it, so the result is every text drawn in draw order: here the cluster
        // labels, and an empty list when no cluster is drawn.
        map.mMap_MV.draw(new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** A finger on the screen at the map's pixel (x, y) for the given time. */
    private static void press(MapViewActivity map, int x, int y, long millis) {
        int[] at = new int[2];
        // The view's offset in its window is added to the map pixel because the events go to the
        // decor view, which works in window coordinates.
        map.mMap_MV.getLocationInWindow(at);
        View screen = map.getWindow().getDecorView();
        // Down at time 0 and up at time millis, so millis is how long the finger stays: 10 for a
        // tap, 500 for the long presses that drop a new place.
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x + at[0], y + at[1], 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, x + at[0], y + at[1], 0));
        // Idles so anything the touch posted to the looper runs before the caller asserts.
        TestSupport.idle();
    }

    /** A tap a little above the point, on its marker. */
    private static void tap(MapViewActivity map, GeoPoint point) {
        // Projects the point to map pixels; for a projected (100, 200) the press goes to (100,
        // 195) and lasts 10 ms.
        Point pixel = map.mMap_MV.getProjection().toPixels(point, null);
        press(map, pixel.x, pixel.y - 5, 10);
    }

    /** Sets the flag (0 is set) on the places selected. */
    private void setPlace(String flag, String selection) {
        // Puts 0 in the one column and updates every place row the SQL selection matches, through
        // the content provider.
        ContentValues values = new ContentValues();
        values.put(flag, 0);
        main.getContentResolver().update(PLACES, values, selection, null);
    }

    /** A GPS fix at (41.7, longitude), made now. */
    private Location fix(double longitude) {
        // Latitude 41.7 is what the map centre checks read back as 41700000 in E6 units.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.7);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }

    private ShadowLocationManager locations() {
        // The shadow of the app's LocationManager, used to set a last known fix or push a location
        // update.
        return shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void opensFromHomeCategoryDirectoryAndPlace() throws Exception {
        startApp(true);
        MapViewActivity map = homeMap();
        // All six synced places are pinned from the home menu, at zoom 14.
        assertEquals(Arrays.asList("Cafe Linville", "Georgian National Museum of History", "Holy Trinity Cathedral",
                "Hotel Old Town", "Narikala Fortress", "Wine Gallery"), pins(map));
        assertEquals(14, map.mMap_MV.getZoomLevel());

        // Row 3 of the home list opens a category screen whose map shows only that category's
        // three places.
        home.performItemClick(null, 3, home.getAdapter().getItemId(3));
        CategoriesActivity sights = loaded(follow(main, CategoriesActivity.class));
        shadowOf(sights).clickMenuItem(R.id.menu_categories_map);
        assertEquals(Arrays.asList("Georgian National Museum of History", "Holy Trinity Cathedral", "Narikala Fortress"), pins(map(sights)));

        home.performItemClick(null, home.getAdapter().getCount() - 3, 0);
        PlacesActivity directory = follow(main, PlacesActivity.class);
        final ListView places = (ListView) directory.findViewById(R.id.categories_category_lv);
        ((EditText) directory.findViewById(R.id.search_fragment_et)).setText("ca");
        TestSupport.idleUntil(() -> places.getAdapter().getCount() == 2);
        shadowOf(directory).clickMenuItem(R.id.menu_places_map);
        assertEquals(Arrays.asList("Cafe Linville", "Holy Trinity Cathedral"), pins(map(directory)));

        // Row 0 of the filtered directory opens a place whose map pins only that place, centred on
        // its latitude at zoom 21.
        places.performItemClick(null, 0, places.getAdapter().getItemId(0));
        PlaceActivity place = follow(directory, PlaceActivity.class);
        shadowOf(place).clickMenuItem(R.id.menu_place_map);
        map = map(place);
        assertEquals(Arrays.asList("Holy Trinity Cathedral"), pins(map));
        assertEquals(41697700, map.mMap_MV.getMapCenter().getLatitudeE6());
        assertEquals(21, map.mMap_MV.getZoomLevel());
    }

    @Test
    public void opensFromMyTbilisiBookmarksAndStayingPlace() throws Exception {
        startApp(true);
        // Places 4 and 5 become bookmarks and place 6 the staying place, with 0 as the set value.
        setPlace("places_bookmark", "places._id IN (4, 5)");
        setPlace("places_i_am_staying", "places._id = 6");
        MyTbilisiActivity my = myTbilisi();
        shadowOf(my).clickMenuItem(R.id.menu_my_tbilisi_map);
        assertEquals(Arrays.asList("Cafe Linville", "Wine Gallery"), pins(map(my)));
        my.findViewById(R.id.my_tbilisi_i_am_staying_at_show_on_map_b).performClick();
        // The staying panel's map button shows the staying place alone, while the menu map shows
        // both bookmarks.
        assertEquals(Arrays.asList("Hotel Old Town"), pins(map(my)));
    }

    @Test
    public void pinsClusterRegroupOnZoomAndOpenTheirPlace() throws Exception {
        startApp(true);
        MapViewActivity map = homeMap();
        // At the opening zoom the six places draw as two clusters of two plus single pins; at zoom
        // 10 they draw as one cluster of 6.
        assertEquals(Arrays.asList("2", "2"), counts(map));
        map.mMap_MV.getController().setZoom(10);
        assertEquals(Arrays.asList("6"), counts(map));
        GeoPoint narikala = new GeoPoint(41687500, 44808700);
        // Tapping the cluster raises the zoom by one, 10 to 11, and centres the map on the tapped
        // point.
        tap(map, narikala);
        assertEquals(11, map.mMap_MV.getZoomLevel());
        assertEquals(41687500, map.mMap_MV.getMapCenter().getLatitudeE6());
        map.mMap_MV.getController().setZoom(21);
        // At zoom 21 nothing is clustered, so no count is drawn and the next tap lands on the
        // marker itself.
        assertEquals(Collections.emptyList(), counts(map));

        tap(map, narikala);
        // The balloon is the map view's child at index 1; clicking it starts an activity for place
        // id 1.
        BalloonOverlayView balloon = (BalloonOverlayView) map.mMap_MV.getChildAt(1);
        assertEquals("Narikala Fortress", ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString());
        balloon.performClick();
        assertEquals(1L, shadowOf(map).getNextStartedActivity().getLongExtra("extras.place.id", -1));

        // Category 1 gets a 29 px wide marker, while category 7 falls back to the 24 px one.
        assertEquals(29, map.getMarker("1").getIntrinsicWidth());
        assertEquals(24, map.getMarker("7").getIntrinsicWidth()); // no category: map_red
    }

    @Test
    public void searchBarFromMenuReloadsMatchingPins() throws Exception {
        startApp(true);
        shadowOf(main).clickMenuItem(R.id.menu_main_map);
        // Built with its own controller, not through follow, so the test can recreate the activity
        // below.
        ActivityController<MapViewActivity> controller = Robolectric.buildActivity(MapViewActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_map_search);
        // Recreated (say, turned) with the bar shown, the map shows it again.
        final MapViewActivity map = controller.recreate().get();
        TestSupport.idleUntil(() -> map.mClusteringPlacesOverlay != null);
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_view_search_ll).getVisibility());
        EditText search = (EditText) map.findViewById(R.id.map_view_search_et);
        search.setText("wi");
        // Two letters leave the applied search string empty; the third letter sets it and reloads
        // the pins.
        assertEquals("", map.mSearchString);
        search.setText("win");
        TestSupport.idleUntil(() -> pins(map).size() == 1);
        assertEquals(Arrays.asList("Wine Gallery"), pins(map));
    }

    @Test
    public void hideMarkersAndMyLocation() throws Exception {
        startApp(true);
        // A GPS fix is set before the map opens, so the map also carries a my-location overlay.
        locations().setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(44.79));
        MapViewActivity map = homeMap();
        // Before hiding, the my-location overlay comes first and the clustering overlay second.
        assertEquals(Arrays.asList(map.mMyLocationOverlay, map.mClusteringPlacesOverlay), map.mMap_MV.getOverlays());
        View hide = map.findViewById(R.id.map_view_hide_markers_iv);
        hide.performClick();
        assertTrue(map.mMap_MV.getOverlays().isEmpty());
        hide.performClick();
        // Shown again, the two overlays come back in reverse order: clustering first, then
        // my-location.
        assertEquals(Arrays.asList(map.mClusteringPlacesOverlay, map.mMyLocationOverlay), map.mMap_MV.getOverlays());
        map.findViewById(R.id.map_view_my_location_iv).performClick();
        TestSupport.idle();
        // The location button centres the map on the last known fix, 41.7 by 44.79.
        assertEquals(41700000, map.mMap_MV.getMapCenter().getLatitudeE6());
        assertEquals(44790000, map.mMap_MV.getMapCenter().getLongitudeE6());
    }

    /** Robolectric's Geocoder answers nothing: this one finds the address line below. */
    @Implements(Geocoder.class)
    public static class ShadowFoundGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "Rustaveli Avenue");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowFoundGeocoder.class)
    public void createModesSaveOnePlace() throws Exception {
        // Started without syncing, so the only rows are the places this test saves.
        startApp(false);
        MyTbilisiActivity my = myTbilisi();
        MapViewActivity map = create(my, R.id.my_tbilisi_bookmarks_create_place_b);
        // A 500 ms press at (160, 250) drops the new place; the address typed after it is the one
        // stored.
        press(map, 160, 250, 500);
        ((EditText) map.findViewById(R.id.map_view_add_new_place_address_et)).setText("Leselidze 5");
        assertEquals("Leselidze 5", save(map, "Friends").getString(1));

        map = create(my, R.id.my_tbilisi_i_am_staying_at_create_place_b);
        // Friends is made the staying place first, so saving the new one can be checked to take
        // that role from it.
        setPlace("places_i_am_staying", "places_title = 'Friends'");
        // A location update pushed to the map centres it on the fix at zoom 13.
        locations().simulateLocation(fix(44.8));
        TestSupport.idle();
        assertEquals(13, map.mMap_MV.getZoomLevel());
        assertEquals(41700000, map.mMap_MV.getMapCenter().getLatitudeE6());
        // After two long presses a single dropped pin remains, at the second press's pixel.
        press(map, 60, 200, 500);
        press(map, 160, 250, 500);
        // The dropped pin lives in the overlay at index 1 of the map's overlays.
        List<OverlayItem> dropped = ((PlacesOverlay) map.mMap_MV.getOverlays().get(1)).mOverlays;
        assertEquals(1, dropped.size());
        assertEquals(new Point(160, 250), map.mMap_MV.getProjection().toPixels(dropped.get(0).getPoint(), null));
        // An empty title saves nothing, so the table still has just Friends, and the title field
        // shows the empty-title error.
        assertEquals(1, save(map, "").getCount());
        assertEquals(map.getString(R.string.error_empty_place_title),
                ((EditText) map.findViewById(R.id.map_view_add_new_place_title_et)).getError());
        // With a title the place is saved with the geocoder's address, the pin's latitude to 1E-4
        // degrees, and the staying flag 0.
        Cursor row = save(map, "Home");
        assertEquals("Rustaveli Avenue", row.getString(1));
        assertEquals(dropped.get(0).getPoint().getLatitudeE6() / 1E6, row.getDouble(2), 1E-4);
        assertEquals(0, row.getInt(3));
        // Exactly one place is still staying, so Friends lost the flag when Home was saved.
        Cursor staying = main.getContentResolver().query(PLACES, null, "places_i_am_staying = 0", null, null);
        assertEquals(1, staying.getCount());
    }

    private static MapViewActivity create(MyTbilisiActivity my, int button) throws Exception {
        // Clicks a create button on My Tbilisi and follows to the map it starts.
        my.findViewById(button).performClick();
        return follow(my, MapViewActivity.class);
    }

    /** Saves the place under the title; the map closes, and the last place is returned. */
    private Cursor save(MapViewActivity map, String title) {
        ((EditText) map.findViewById(R.id.map_view_add_new_place_title_et)).setText(title);
        map.findViewById(R.id.map_view_add_new_place_b).performClick();
        // The map finishes only when the title is not empty; an empty title keeps the form open.
        assertEquals(title.length() > 0, map.isFinishing());
        // Newest row first by descending id; the columns read back as 0 title, 1 address, 2
        // latitude, 3 staying flag.
        Cursor row = main.getContentResolver().query(PLACES, new String[] {"places_title", "places_adress",
                "places_latitude", "places_i_am_staying"}, null, null, "places._id DESC");
        row.moveToFirst();
        return row;
    }
}
