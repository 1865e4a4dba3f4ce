/*
 * Checks the My Tbilisi screen's two sections, bookmarks and the one staying place, on synced
 * data. Before each test the screen is opened from the home list, built from the intent the home
 * screen started, and the test waits until the bookmarks adapter has a cursor. The tests click its
 * buttons and check the intents it starts, through started and mapFilter. pickFromDirectory plays
 * out the round trip to the directory and back for a result. places reads the provider directly to
 * check which rows carry a flag, and the server is stopped after each test.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.TestSupport;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;
import com.raldarel.android.tbilisi.places.PlacesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cityservice.CityCardService;

/** My Tbilisi from the home list, on the data synced from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyTbilisiTest {

    private CityCardService server;
    private MyTbilisiActivity activity;

    @Before
    public void openMyTbilisi() throws Exception {
        server = TestSupport.startServer();
        MainActivity main = TestSupport.startSyncedApp();
        ListView home = (ListView) main.findViewById(R.id.main_category_lv);
        // The second row from the end of the home list is My Tbilisi.
        int position = home.getAdapter().getCount() - 2;
        home.performItemClick(null, position, home.getItemIdAtPosition(position));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent must target My Tbilisi before the screen is built from it.
        assertEquals(MyTbilisiActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(MyTbilisiActivity.class, intent).setup().get();
        final ListView list = (ListView) view(R.id.my_tbilisi_bookmarks_lv);
        // The list wraps its cursor adapter in a header adapter, so the wrapped adapter is
        // unwrapped; its cursor is non-null once the loader has delivered.
        TestSupport.idleUntil(() -> ((CursorAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getCursor() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void bookmarksListAddCreateOpenAndMap() throws Exception {
        final ListView list = (ListView) view(R.id.my_tbilisi_bookmarks_lv);
        assertEquals(1, list.getAdapter().getCount()); // the header alone
        assertNull(view(R.id.menu_my_tbilisi_map)); // no bookmarks, no map item

        view(R.id.my_tbilisi_bookmarks_add_place_b).performClick();
        // Request code 1 is the bookmark pick; the directory lists all six places and is not in
        // staying mode.
        long picked = pickFromDirectory(1, 6, false);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 is the header, so the new bookmark sits at row 1 and shows the picked place's
        // title.
        assertEquals(places("places_title", "places._id = " + picked), text(list.getAdapter().getView(1, null, list)));
        // The map item shows, and no stray item beside it.
        assertEquals(1, ((ViewGroup) view(R.id.menu_my_tbilisi_map).getParent()).getChildCount());

        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        // Clicking the bookmark opens its place with the picked id as extra.
        assertEquals(picked, started(PlaceActivity.class).getLongExtra("extras.place.id", -1));
        shadowOf(activity).clickMenuItem(R.id.menu_my_tbilisi_map);
        // The bookmarks map filter carries an array of ids: here just the one bookmark.
        assertArrayEquals(new Long[] {picked}, mapFilter().getPlaceIds());

        view(R.id.my_tbilisi_bookmarks_create_place_b).performClick();
        Intent create = started(MapViewActivity.class);
        // The bookmark create button asks the map for create mode, but without the staying extra.
        assertTrue(create.getBooleanExtra("extra.type.create.new.place", false));
        assertFalse(create.hasExtra("extra.type.create.new.place.i.am.staying"));
    }

    @Test
    public void stayingPlaceAddCreateOpenMapDirectionsAndRemove() throws Exception {
        view(R.id.my_tbilisi_i_am_staying_at_create_place_b).performClick();
        // The staying create button sets both create extras.
        Intent create = started(MapViewActivity.class);
        assertTrue(create.getBooleanExtra("extra.type.create.new.place", false));
        assertTrue(create.getBooleanExtra("extra.type.create.new.place.i.am.staying", false));

        view(R.id.my_tbilisi_i_am_staying_at_add_place_b).performClick();
        // The directory lists the one stayable place.
        assertEquals(6, pickFromDirectory(2, 1, true));
        // The staying panel shows asynchronously once the result has been stored and reloaded.
        TestSupport.idleUntil(() -> view(R.id.my_tbilisi_i_am_staying_at_place_rl).getVisibility() == View.VISIBLE);
        assertEquals("Hotel Old Town", text(view(R.id.my_tbilisi_i_am_staying_at_title_tv)));
        assertEquals("9 Gorgasali Street", text(view(R.id.my_tbilisi_i_am_staying_at_adress_tv)));
        assertEquals(View.GONE, view(R.id.my_tbilisi_i_am_staying_at_add_place_b).getVisibility());
        // Only place 6 has the staying flag, set as 0.
        assertEquals("6", places("places._id", "places_i_am_staying = 0"));

        view(R.id.my_tbilisi_i_am_staying_at_title_ll).performClick();
        assertEquals(6, started(PlaceActivity.class).getLongExtra("extras.place.id", -1));
        view(R.id.my_tbilisi_i_am_staying_at_show_on_map_b).performClick();
        // The staying map filter holds a single place id rather than an array.
        assertEquals(Long.valueOf(6), mapFilter().getPlaceId());

        // Without a fix nothing starts; with one, directions from it.
        shadowOf(activity).clearNextStartedActivities();
        view(R.id.my_tbilisi_i_am_staying_at_get_directions_b).performClick();
        // With no last known fix, clicking directions starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        Location fix = new Location("network");
        fix.setLatitude(41.7);
        fix.setLongitude(44.8);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("network", fix);
        view(R.id.my_tbilisi_i_am_staying_at_get_directions_b).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The destination is the staying place's coordinates and the start is the network fix, in
        // that order in the URL.
        assertEquals("http://maps.google.com/maps?daddr=41.689,44.81&saddr=41.7,44.8", directions.getDataString());

        view(R.id.my_tbilisi_i_am_staying_at_remove_b).performClick();
        TestSupport.idleUntil(() -> view(R.id.my_tbilisi_i_am_staying_at_add_place_b).getVisibility() == View.VISIBLE);
        // After removal the panel is INVISIBLE, not GONE, the add button is back, and no place has
        // the staying flag.
        assertEquals(View.INVISIBLE, view(R.id.my_tbilisi_i_am_staying_at_place_rl).getVisibility());
        assertEquals("", places("places._id", "places_i_am_staying = 0"));
    }

    /** Follows Add to the directory, checks its rows, taps the first and hands its result back. */
    private long pickFromDirectory(int requestCode, final int rows, boolean staying) throws Exception {
        // Reads the last activity started for a result and checks its request code, its target and
        // both extras before building the directory from the same intent.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(PlacesActivity.class.getName(), request.intent.getComponent().getClassName());
        assertTrue(request.intent.getBooleanExtra("extras.for.result", false));
        assertEquals(staying, request.intent.hasExtra("extras.for.i.am.staying.at.result"));
        PlacesActivity directory = Robolectric.buildActivity(PlacesActivity.class, request.intent).setup().get();
        final ListView list = (ListView) directory.findViewById(R.id.categories_category_lv);
        // Waits for the directory to fill, then asserts the exact count, since idleUntil alone
        // does not fail on a wrong number.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == rows);
        assertEquals(rows, list.getAdapter().getCount());
        list.performItemClick(null, 0, list.getItemIdAtPosition(0));
        // Clicking a row in for-result mode finishes the directory with a result.
        assertTrue(directory.isFinishing());
        // Hands the directory's result code and intent back to My Tbilisi, as the system would on
        // returning.
        shadowOf(activity).receiveResult(request.intent, shadowOf(directory).getResultCode(),
                shadowOf(directory).getResultIntent());
        // The id of row 0, read from the directory's list after the pick.
        return list.getItemIdAtPosition(0);
    }

    private View view(int id) {
        return activity.getWindow().getDecorView().findViewById(id);
    }

    private Intent started(Class<?> screen) {
        // Takes the next started intent and asserts its target before returning it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private PlaceMapFilter mapFilter() {
        // The map intent carries its filter as a serializable extra.
        return (PlaceMapFilter) started(MapViewActivity.class).getSerializableExtra("extra.places.filter");
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The column of the places that match, joined by commas. */
    private static String places(String column, String selection) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), new String[] {column}, selection, null, null);
        StringBuilder values = new StringBuilder();
        while (c.moveToNext()) {
            // Commas go only between values, so one match gives "6" and no match gives "".
            values.append(values.length() > 0 ? "," : "").append(c.getString(0));
        }
        c.close();
        return values.toString();
    }
}
