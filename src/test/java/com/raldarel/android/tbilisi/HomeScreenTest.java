/*
 * Tests the home screen under Robolectric. Categories are seeded through the content provider,
 * MainActivity is launched through TestSupport, and the tests check which rows the home list shows
 * and which screen each row opens. They also check the first-run dialog, which services its two
 * buttons start, and the About screen. TestSupport.skipFirstRun must run before
 * TestSupport.startApp wherever the dialog should stay away, because the activity reads that
 * preference when it starts.
 */
package com.raldarel.android.tbilisi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.raldarel.android.tbilisi.categories.CategoriesActivity;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.my_tbilisi.MyTbilisiActivity;
import com.raldarel.android.tbilisi.places.PlacesActivity;
import com.raldarel.android.tbilisi.services.GetCategoriesChangesService;
import com.raldarel.android.tbilisi.services.GetPagesChangesService;
import com.raldarel.android.tbilisi.services.GetPlacesChangesService;
import com.raldarel.android.tbilisi.services.GetSuggestionsChangesService;
import com.raldarel.android.tbilisi.services.UpdatePlacesService;
import com.raldarel.android.tbilisi.suggestions.SuggestionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Builds a provider URI by appending a table path to the provider's base URI, such as
     * "categories".
     */
    private static Uri uri(String path) {
        return Uri.withAppendedPath(TbilisiContentProvider.contentUri, path);
    }

    /**
     * Inserts one category row and returns its URI, whose last segment is the new row id that
     * ContentUris.parseId reads. The tests use parent -1 for top-level rows; a status of 1 keeps
     * the row off the home list, as the first test shows.
     */
    private static Uri insertCategory(String title, int order, long parent, int status) {
        ContentValues values = new ContentValues();
        values.put("categories_title", title);
        values.put("categories_order_number", order);
        values.put("categories_parent_id", parent);
        values.put("categories_status", status);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(uri("categories"), values);
    }

    /**
     * Inflates the row's view, clicks it with its adapter id, and takes the next intent from the
     * shadow's queue of started activities, so each call uses up one intent. It returns null if
     * the click started nothing.
     */
    private static Intent clickRow(MainActivity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.main_category_lv);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeListShowsTopCategoriesBetweenFixedRowsAndOpensTheirScreens() throws Exception {
        // Four rows are seeded: top-level "Sights" (order 2), top-level "Eat" (order 1), "Cafes"
        // under Eat, and top-level "Closed" with status 1. Only Eat and Sights should show, sorted
        // by order number.
        insertCategory("Sights", 2, -1, 0);
        long eat = ContentUris.parseId(insertCategory("Eat", 1, -1, 0));
        insertCategory("Cafes", 1, eat, 0);
        insertCategory("Closed", 3, -1, 1);
        TestSupport.skipFirstRun();
        final MainActivity activity = TestSupport.startApp();
        final ListView list = (ListView) activity.findViewById(R.id.main_category_lv);
        // The category rows arrive through a loader on another thread, so the test polls the
        // looper until the list has 7 rows: 2 fixed rows, the 2 categories at positions 2 and 3,
        // then 3 more fixed rows.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7);

        assertEquals(activity.getString(R.string.city_guide), activity.getSupportActionBar().getTitle());
        assertEquals(7, list.getAdapter().getCount());
        String[] titles = {"Eat", "Sights"};
        for (int i = 0; i < titles.length; i++) {
            TextView title = (TextView) list.getAdapter().getView(2 + i, null, list).findViewById(R.id.li_category_title_tv);
            assertEquals(titles[i], title.getText().toString());
        }
        // Fixed rows keep their targets around the categories: position 1 opens Suggestions, and
        // positions 4, 5 and 6 open Places, My Tbilisi and About.
        assertEquals(SuggestionsActivity.class.getName(), clickRow(activity, 1).getComponent().getClassName());
        assertEquals(PlacesActivity.class.getName(), clickRow(activity, 4).getComponent().getClassName());
        assertEquals(MyTbilisiActivity.class.getName(), clickRow(activity, 5).getComponent().getClassName());
        assertEquals(AboutActivity.class.getName(), clickRow(activity, 6).getComponent().getClassName());

        Intent category = clickRow(activity, 2);
        assertEquals(CategoriesActivity.class.getName(), category.getComponent().getClassName());
        // The category row passes its own row id as the parent id for the next screen. The default
        // of -1 makes the check fail if the extra is missing.
        assertEquals(eat, category.getLongExtra("extras.parent.id", -1));
        // Starting CategoriesActivity from that intent shows the parent category's title in its
        // action bar.
        CategoriesActivity next = Robolectric.buildActivity(CategoriesActivity.class, category).setup().get();
        assertEquals("Eat", next.getSupportActionBar().getTitle());
    }

    @Test
    public void firstRunDialogShowsOnceAndItsButtonsStartTheirServices() throws Exception {
        MainActivity activity = TestSupport.startApp();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.first_run), shadowOf(dialog).getMessage().toString());
        // No service starts while the first-run question is still open.
        assertNull(shadowOf(activity).getNextStartedService());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // The positive button starts the four sync services in this order. Each
        // getNextStartedService call takes the next one from the queue.
        String[] sync = {GetPlacesChangesService.class.getName(), GetCategoriesChangesService.class.getName(),
                GetPagesChangesService.class.getName(), GetSuggestionsChangesService.class.getName()};
        for (String service : sync) {
            assertEquals(service, shadowOf(activity).getNextStartedService().getComponent().getClassName());
        }

        activity = TestSupport.startApp();
        // On the second launch the latest dialog is still the first one, so no new first-run
        // dialog was created; only UpdatePlacesService starts, with extra.without_receiver set.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(UpdatePlacesService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("extra.without_receiver", false));
    }

    @Test
    public void firstRunNoStartsOnlyThePlacesUpdate() throws Exception {
        MainActivity activity = TestSupport.startApp();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        Intent update = shadowOf(activity).getNextStartedService();
        assertEquals(UpdatePlacesService.class.getName(), update.getComponent().getClassName());
        assertTrue(update.getBooleanExtra("extra.without_receiver", false));
        // Nothing follows the places update, so the negative button starts exactly one service.
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void aboutShowsItsTextAndGoesHome() throws Exception {
        TestSupport.skipFirstRun();
        MainActivity activity = TestSupport.startApp();
        // With no categories seeded, the list holds only its 5 fixed rows, so About sits at
        // position 4 here instead of position 6.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, clickRow(activity, 4)).setup().get();
        ShadowWebView web = shadowOf((android.webkit.WebView) about.findViewById(R.id.page_text_vw));
        assertEquals(about.getString(R.string.about_text), web.getLastLoadDataWithBaseURL().data);
        assertEquals(about.getString(R.string.about), about.getSupportActionBar().getTitle());

        shadowOf(about).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(about).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The Up item returns to MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Masking the flags lets
        // other flags be present.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
