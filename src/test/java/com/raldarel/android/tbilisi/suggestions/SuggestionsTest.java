/*
 * Checks the suggestions screen, reached from row 1 of the home list, against data synced from the
 * local city server that syncFromHome starts. Each suggestion is a fragment page in a ViewPager.
 * page waits until a page's image and bookmark drawable are shown, and text reads a view's text
 * only while it is visible. Bookmark flags are written and read directly through the provider's
 * places table, so the on-screen toggle can be compared with the stored value and changed behind
 * the screen's back.
 */
package com.raldarel.android.tbilisi.suggestions;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.TestSupport;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.places.PlaceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cityservice.CityCardService;

/** Suggestions from the home list, on the data synced from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    /**
     * Places table URI used by setBookmark and bookmark to reach places_bookmark outside the UI.
     */
    private static final Uri PLACES = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");

    private CityCardService server;
    private MainActivity main;

    @Before
    public void syncFromHome() throws Exception {
        server = TestSupport.startServer();
        main = TestSupport.startSyncedApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void pagerShowsEachSuggestionAndItsTitleAndImageOpenThePlace() throws Exception {
        SuggestionsActivity activity = openSuggestions().get();
        // The synced data holds two suggestions, one page each.
        assertEquals(2, activity.pager.getAdapter().getCount());
        View first = page(activity, 0);
        assertEquals(" Sunset at Narikala", text(first, R.id.suggestion_title_tv));
        // This title fits on one line, so the second title view is hidden and text returns null.
        assertNull(text(first, R.id.suggestion_title2_tv));
        assertEquals("Walk up to the fortress an hour before sunset.", text(first, R.id.suggestion_description_tv));
        assertNotNull(((ImageView) first.findViewById(R.id.suggestion_iv)).getDrawable());
        first.findViewById(R.id.suggestion_title_tv).performClick();
        // The first suggestion belongs to place 1. A click on its title starts PlaceActivity with
        // that id.
        assertOpensPlace(activity, 1);

        activity.pager.setCurrentItem(1);
        View second = page(activity, 1);
        // A title over 21 characters is split over up to three lines.
        assertEquals(" A glass of Saperavi", text(second, R.id.suggestion_title_tv));
        assertEquals(" at the Wine Gallery", text(second, R.id.suggestion_title2_tv));
        assertNull(text(second, R.id.suggestion_title3_tv));
        second.findViewById(R.id.suggestion_iv).performClick();
        // The second suggestion belongs to place 5, reached here through its image rather than its
        // title.
        assertOpensPlace(activity, 5);
    }

    @Test
    public void bookmarkToggleShowsAndChangesThePlacesBookmark() throws Exception {
        // Place 5 starts with flag 0, which its page shows as checked. The checks below pair a
        // checked toggle with 0 and an unchecked one with 1 for place 1 as well.
        setBookmark(5, 0);
        ActivityController<SuggestionsActivity> controller = openSuggestions();
        SuggestionsActivity activity = controller.get();
        ToggleButton toggle = toggle(page(activity, 0));
        assertFalse(toggle.isChecked());
        // The next page, made before it shows, has its own place's state.
        assertTrue(toggle(page(activity, 1)).isChecked());
        toggle.performClick();
        assertTrue(toggle.isChecked());
        assertEquals(0, bookmark(1));
        toggle.performClick();
        assertFalse(toggle.isChecked());
        assertEquals(1, bookmark(1));
        activity.pager.setCurrentItem(1);
        assertTrue(toggle(page(activity, 1)).isChecked());

        // Cleared elsewhere, the last bookmark shows cleared on the next visit.
        controller.pause().stop().destroy();
        setBookmark(5, 1);
        activity = openSuggestions().get();
        activity.pager.setCurrentItem(1);
        assertFalse(toggle(page(activity, 1)).isChecked());
    }

    private ActivityController<SuggestionsActivity> openSuggestions() throws Exception {
        ListView list = (ListView) main.findViewById(R.id.main_category_lv);
        // Passes the row's item id, as a real click would.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SuggestionsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SuggestionsActivity.class, intent).setup();
    }

    /** The page's view, once its image has loaded and its bookmark state has been shown. */
    private static View page(final SuggestionsActivity activity, final int position) throws Exception {
        // Pages are found by the tag format FragmentPagerAdapter uses, built from the pager id and
        // the position.
        final String tag = "android:switcher:" + R.id.suggestions_vp + ":" + position;
        TestSupport.idleUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            View v = f == null ? null : f.getView();
            // A page counts as ready when its view exists, its image is visible and its toggle has
            // a left drawable.
            return v != null && v.findViewById(R.id.suggestion_iv).getVisibility() == View.VISIBLE
                    && toggle(v).getCompoundDrawables()[0] != null;
        });
        View v = activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
        assertNotNull("bookmark state shown", toggle(v).getCompoundDrawables()[0]);
        return v;
    }

    private static ToggleButton toggle(View page) {
        return (ToggleButton) page.findViewById(R.id.suggestion_bookmark_b);
    }

    private static String text(View root, int id) {
        TextView t = (TextView) root.findViewById(id);
        // Hidden views give null, so tests can assert that a title line is unused.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : null;
    }

    private static void assertOpensPlace(SuggestionsActivity activity, long placeId) {
        Intent place = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the comparison.
        assertEquals(placeId, place.getLongExtra("extras.place.id", -1));
    }

    private static void setBookmark(long placeId, int flag) {
        ContentValues values = new ContentValues();
        values.put("places_bookmark", flag);
        // Uses the same places._id selection that bookmark queries with.
        RuntimeEnvironment.getApplication().getContentResolver().update(PLACES, values, "places._id = ?",
                new String[] {String.valueOf(placeId)});
    }

    private static int bookmark(long placeId) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(PLACES,
                new String[] {"places_bookmark"}, "places._id = ?", new String[] {String.valueOf(placeId)}, null);
        // Expects a row for the id. Its only column is the flag.
        c.moveToFirst();
        int flag = c.getInt(0);
        c.close();
        return flag;
    }
}
