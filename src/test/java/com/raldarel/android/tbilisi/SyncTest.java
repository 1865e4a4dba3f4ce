package com.raldarel.android.tbilisi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import cityservice.CityCardService;

/** The refresh item syncs the city data from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private CityCardService server;

    /**
     * The server starts first, so its URL is already in the settings when any activity launches.
     */
    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.skipFirstRun();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void refreshSyncsTheServersData() throws Exception {
        // Recreated (say, turned) before the refresh: only the screen that shows hears the sync.
        MainActivity activity = TestSupport.launch().recreate().get();
        // Services started by the launch itself are drained first, so the next list holds only
        // what the refresh started.
        TestSupport.runStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menu_main_refresh);
        // The spinner shows as soon as the item is clicked, before any service has run.
        assertEquals(View.VISIBLE, spinner(activity).getVisibility());

        // UpdatePlacesService is started by the receiver once the places have arrived
        assertEquals(Arrays.asList("GetPlacesChangesService", "GetCategoriesChangesService", "GetPagesChangesService",
                "GetSuggestionsChangesService", "UpdatePlacesService"), TestSupport.runStartedServices());
        List<String> received = new ArrayList<String>();
        // Receivers log one line per finished service under this tag. The expected names show that
        // three of them differ from their class names.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Finished service")) {
            received.add(item.msg);
        }
        assertEquals(Arrays.asList("GetPlacesChangesService", "GetCategoriesChanges", "GetPagesChanges", "GetSuggestionsChanges"), received);
        assertEquals("Finished downloading!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, spinner(activity).getVisibility());
        // A successful sync stores a positive last-sync time; the default of 0 would fail the
        // check.
        assertTrue(app.getSharedPreferences("prefs.last.sync.date", 0).getLong("prefs.last.sync.date", 0) > 0);

        final ListAdapter rows = activity.categoryList.getAdapter();
        // 8 rows are the server's 3 top-level categories plus the 5 fixed rows. The loop runs i
        // from 2 to 8 - 3 = 5 exclusive, which covers rows 2, 3 and 4.
        TestSupport.idleUntil(() -> rows.getCount() == 8);
        List<String> titles = new ArrayList<String>();
        for (int i = 2; i < rows.getCount() - 3; i++) {
            Cursor row = (Cursor) rows.getItem(i);
            titles.add(row.getString(row.getColumnIndex("categories_title")));
            // Each category's image has been downloaded into the image cache as a non-empty file.
            assertTrue(ImageLoader.getCacheFile(app, row.getString(row.getColumnIndex("categories_image"))).length() > 0);
        }
        assertEquals(Arrays.asList("Eat and drink", "Sights", "Stay"), titles);

        String[] paths = {"categories", "places", "places_categories", "places_images", "reviews", "pages",
                "pages_categories", "pages_images", "suggestions"};
        int[] counts = {6, 6, 9, 8, 8, 4, 4, 3, 2};
        for (int i = 0; i < paths.length; i++) {
            Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(TbilisiContentProvider.contentUri, paths[i]), null, null, null, null);
            assertEquals(paths[i], counts[i], cursor.getCount());
            cursor.close();
        }
    }

    @Test
    public void itemsTheServerRemovedAreDeletedOnTheNextSync() throws Exception {
        MainActivity activity = startAndRefresh();
        TestSupport.runStartedServices();
        String[] lists = {"Places", "Categories", "Pages", "Suggestions"};
        for (String list : lists) {
            // Marks the first item of each list on the server with Status 1, which the next sync
            // should treat as removed.
            TestSupport.removeOnServer(server, list, 0);
        }
        shadowOf(activity).clickMenuItem(R.id.menu_main_refresh);
        TestSupport.runStartedServices();
        for (String list : lists) {
            // Table names are the lower-cased list names, such as "Places" becoming "places".
            String table = list.toLowerCase();
            Cursor cursor = app.getContentResolver().query(Uri.withAppendedPath(TbilisiContentProvider.contentUri, table),
                    null, table + "._id = 1", null, null);
            assertEquals(table, 0, cursor.getCount());
            cursor.close();
        }
    }

    @Test
    public void refreshWithoutNetworkShowsTheNoNetworkError() throws Exception {
        MainActivity activity = TestSupport.startApp();
        TestSupport.runStartedServices();
        // Clearing the active network makes the refresh fail at once with err_100002, without
        // starting any service.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.menu_main_refresh);
        assertEquals(activity.getString(R.string.err_100002), errorMessage());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serverErrorShowsItsMessage() throws Exception {
        app.getSharedPreferences("prefs.language", 0).edit().putString("prefs.last.sync.date", "XX").commit();
        MainActivity activity = startAndRefresh();
        TestSupport.runStartedServices();
        // The server's own error text is shown as the dialog's message, and the spinner is hidden
        // again.
        assertEquals("Unknown language: XX", errorMessage());
        assertEquals(View.GONE, spinner(activity).getVisibility());

        // No answer at all: the services report code 100003 with no message, and the second error
        // shows err_100003, not the first one's message
        server.stop();
        shadowOf(activity).clickMenuItem(R.id.menu_main_refresh);
        TestSupport.runStartedServices();
        assertEquals(activity.getString(R.string.err_100003), errorMessage());
    }

    @Test
    public void placesGetTheirDistanceFromTheLastFix() throws Exception {
        MainActivity activity = startAndRefresh();
        TestSupport.runStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menu_main_search);
        // Searching "e" lists six places. Without a location fix, each one reads "Far away".
        activity.searchEditText.setText("e");
        assertEquals(Arrays.asList("Far away", "Far away", "Far away", "Far away", "Far away", "Far away"),
                distances(activity, texts -> texts.size() == 6));

        // Freedom Square: the Wine Gallery is some 50 m off, the Holy Trinity Cathedral 1.4 km
        Location fix = new Location(AppConstants.LOCATION_PROVIDER);
        fix.setLatitude(41.6934);
        fix.setLongitude(44.8015);
        // The fix becomes the last known location for the app's provider, and the refresh
        // recomputes the distances.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(AppConstants.LOCATION_PROVIDER, fix);
        shadowOf(activity).clickMenuItem(R.id.menu_main_refresh);
        TestSupport.runStartedServices();
        List<String> distances = distances(activity, texts -> !texts.contains("Far away"));
        // The nearest place shows whole metres with two digits, such as "48 m away", and the sixth
        // shows kilometres to one decimal.
        assertTrue(distances.get(0), distances.get(0).matches("\\d\\d m away"));
        assertEquals("1.4 km away", distances.get(5));
    }

    /**
     * Drains the launch's services, then clicks refresh and leaves its services queued for the
     * caller to run.
     */
    private static MainActivity startAndRefresh() throws Exception {
        MainActivity activity = TestSupport.startApp();
        TestSupport.runStartedServices();
        shadowOf(activity).clickMenuItem(R.id.menu_main_refresh);
        return activity;
    }

    /** ABS's indeterminate progress: the platform action bar's circular progress bar. */
    private static View spinner(MainActivity activity) {
        // Looks up the platform's view id by name in the "android" package, since the app has no
        // constant for it.
        return activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("progress_circular", "id", "android"));
    }

    private static String errorMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The distance texts of the place rows among the search results, once they pass the check. */
    private static List<String> distances(MainActivity activity, Predicate<List<String>> ready) throws Exception {
        // Each poll rebuilds the list from scratch. Rows without a distance view are skipped. If
        // idleUntil gives up after its 500 tries, the last texts collected are returned unchecked.
        final List<String> texts = new ArrayList<String>();
        final ListAdapter rows = activity.placesList.getAdapter();
        TestSupport.idleUntil(() -> {
            texts.clear();
            for (int i = 0; i < rows.getCount(); i++) {
                TextView distance = (TextView) rows.getView(i, null, activity.placesList).findViewById(R.id.li_place_distance_tv);
                if (distance != null) {
                    texts.add(distance.getText().toString());
                }
            }
            return ready.test(texts);
        });
        return texts;
    }
}
