/*
 * Robolectric tests that seed the app's content provider with categories, pages and places, then
 * drive the home search, the category screens, the place directory and the page screens through
 * TestSupport helpers. They check list contents and order, action-bar menu items, the extras of
 * started intents and the filters sent to the map. Each test starts from the rows seed inserts.
 * The gallery test also starts a local server from TestSupport to serve images.
 */
package com.raldarel.android.tbilisi;

import static com.raldarel.android.tbilisi.TestSupport.click;
import static com.raldarel.android.tbilisi.TestSupport.follow;
import static com.raldarel.android.tbilisi.TestSupport.idle;
import static com.raldarel.android.tbilisi.TestSupport.idleUntil;
import static com.raldarel.android.tbilisi.TestSupport.startApp;
import static com.raldarel.android.tbilisi.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldarel.android.tbilisi.categories.CategoriesActivity;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.my_tbilisi.MyTbilisiActivity;
import com.raldarel.android.tbilisi.pages.GalleryActivity;
import com.raldarel.android.tbilisi.pages.TextActivity;
import com.raldarel.android.tbilisi.pages.WebActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;
import com.raldarel.android.tbilisi.places.PlacesActivity;
import com.raldarel.android.tbilisi.utils.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;


import cityservice.CityCardService;

/** Home search, the category screens, the directory and the pages, on rows inserted through the provider. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    /** Inserts a row into a provider table from name, value pairs. */
    private static void insert(String table, Object... pairs) {
        // Every value is stored as text through String.valueOf, so numbers reach the provider as
        // strings. Pairs must come in even counts with String keys, or the index or the cast
        // fails.
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, table), values);
    }

    /**
     * Top categories Sights (1, holding Churches, 2) and Eat (3); pages 1 text, 2 gallery, 3 web in
     * Sights; places 1 to 4 at the given distances, and 5 manually added.
     */
    @Before
    public void seed() {
        TestSupport.skipFirstRun();
        String[] categories = {"Sights", "Churches", "Eat"};
        for (int id = 1; id <= 3; id++) {
            // Only id 2 (Churches) gets parent 1; ids 1 and 3 get -1 and are top level. The order
            // number equals the id.
            insert("categories", "_id", id, "categories_title", categories[id - 1], "categories_order_number", id,
                    "categories_parent_id", id == 2 ? 1 : -1, "categories_status", 0);
            insert("pages", "_id", id, "pages_title", new String[] {"Town history", "Town pictures", "Town hall site"}[id - 1],
                    "pages_type", new int[] {0, 2, 3}[id - 1], "pages_content", new String[] {"<p>Founded in 458.</p>", "",
                    "http://tbilisi.example.ge/"}[id - 1], "pages_order_number", id, "pages_status", 0);
            // All three pages are linked to category 1, so Sights lists them.
            insert("pages_categories", "pages_categories_category_id", 1, "pages_categories_page_id", id);
        }
        String[] places = {"Town Cafe", "Old Town Hotel", "Narikala", "Sameba", "My flat"};
        int[] distances = {100, 150, 200, 500, 50};
        int[] category = {3, 1, 1, 2, 3};
        for (int id = 1; id <= 5; id++) {
            // The reviews count equals the id, so Town Cafe shows "1 reviews". Places 1 to 4 get
            // manually_added 1 and place 5 gets 0.
            insert("places", "_id", id, "places_title", places[id - 1], "places_distance", distances[id - 1],
                    "places_rating", 4, "places_reviews_count", id, "places_status", 0, "places_manually_added", id == 5 ? 0 : 1);
            // Trace of the categories: Town Cafe and My flat go to Eat, Old Town Hotel and
            // Narikala to Sights, and Sameba to Churches.
            insert("places_categories", "places_categories_category_id", category[id - 1], "places_categories_place_id", id);
        }
    }

    /** The options menu the action bar shows. */
    private static Menu menu(Activity activity) {
        // Idling first lets pending menu invalidations finish, so the action bar shows the current
        // items.
        idle();
        return find(activity.getWindow().getDecorView());
    }

    private static Menu find(View view) {
        // Depth-first: children are searched before the view itself, and the first ActionMenuView
        // found wins. Returns null when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Menu menu = find(((ViewGroup) view).getChildAt(i));
            if (menu != null) {
                return menu;
            }
        }
        return view instanceof ActionMenuView ? ((ActionMenuView) view).getMenu() : null;
    }

    /** Opens a home row: 2 Sights, 4 the directory, 5 My Tbilisi. */
    private static <T extends Activity> T fromHome(Class<T> type, int row) throws Exception {
        MainActivity home = startApp();
        // The home list must first show Sights and Eat. click returns the intent the row started,
        // and follow builds the activity of the given type from it.
        return follow(type, click(home, waitFor(home, R.id.main_category_lv, "Sights", "Eat"), row));
    }

    private static void type(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.search_fragment_et)).setText(text);
    }

    private static PlaceMapFilter mapFilter(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The map item must start MapViewActivity, and the filter travels in the serializable
        // extra "extra.places.filter".
        assertEquals(MapViewActivity.class.getName(), intent.getComponent().getClassName());
        return (PlaceMapFilter) intent.getSerializableExtra("extra.places.filter");
    }

    /**
     * Set by openSights for the tests that call it.
     */
    private CategoriesActivity sights;

    private ListView openSights() throws Exception {
        sights = fromHome(CategoriesActivity.class, 2);
        // The expected order is the three pages, the sub-category Churches, then places 2 and 3 by
        // distance (150 before 200). Sameba is absent because it lies one level down, in Churches.
        return waitFor(sights, R.id.categories_category_lv,
                "Town history", "Town pictures", "Town hall site", "Churches", "Old Town Hotel", "Narikala");
    }

    @Test
    public void homeSearchListsPagesThenPlacesAndOpensThem() throws Exception {
        MainActivity home = startApp();
        View search = home.findViewById(R.id.search_fragment_et);
        // The search field stays hidden and the order-by item stays absent until a search shows
        // results.
        assertFalse(search.isShown());
        assertNull(menu(home).findItem(R.id.menu_main_order_by));
        shadowOf(home).clickMenuItem(R.id.menu_main_search);
        idle();
        assertTrue(search.isShown());

        type(home, "Town");
        // "Town" matches the three page titles and places 1 and 2. Pages come first, then places
        // by distance: Town Cafe at 100, Old Town Hotel at 150.
        ListView results = waitFor(home, R.id.main_places_lv,
                "Town history", "Town pictures", "Town hall site", "Town Cafe", "Old Town Hotel");
        assertEquals(View.GONE, home.findViewById(R.id.main_category_lv).getVisibility());
        // Position 3 is the first place row, after the three pages.
        View cafe = results.getAdapter().getView(3, null, results);
        assertEquals("100 m away", ((TextView) cafe.findViewById(R.id.li_place_distance_tv)).getText().toString());
        assertEquals("1 reviews", ((TextView) cafe.findViewById(R.id.li_place_reviews_count_tv)).getText().toString());
        assertEquals(4f, ((RatingBar) cafe.findViewById(R.id.li_place_rating_rb)).getRating(), 0f);
        // The order-by item shows, and only once: menu.add(R.id...) had added a stray item.
        Menu menu = menu(home);
        assertNotNull(menu.findItem(R.id.menu_main_order_by));
        assertEquals(4, menu.size());

        shadowOf(home).clickMenuItem(R.id.menu_main_order_by);
        home.findViewById(R.id.sort_by_alphabet_b).performClick();
        // Sorting reorders only the places, moving Old Town Hotel ahead of Town Cafe; the pages
        // keep their order.
        waitFor(home, R.id.main_places_lv, "Town history", "Town pictures", "Town hall site", "Old Town Hotel", "Town Cafe");
        home.findViewById(R.id.sort_by_distance_b).performClick();
        waitFor(home, R.id.main_places_lv, "Town history", "Town pictures", "Town hall site", "Town Cafe", "Old Town Hotel");
        Class<?>[] screens = {TextActivity.class, GalleryActivity.class, WebActivity.class, PlaceActivity.class};
        for (int i = 0; i < 4; i++) {
            Intent intent = click(home, results, i);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Trace: i = 0 to 2 expect page ids 1 to 3 under "extras.page.id", and i = 3, Town
            // Cafe, expects place id 1 under "extras.place.id".
            assertEquals(i < 3 ? i + 1 : 1, intent.getLongExtra(i < 3 ? "extras.page.id" : "extras.place.id", -1));
        }

        type(home, "hall");
        // Only the page title matches "hall", so with no place in the results the order-by item
        // goes.
        waitFor(home, R.id.main_places_lv, "Town hall site");
        assertNull(menu(home).findItem(R.id.menu_main_order_by));
        type(home, "");
        idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_category_lv).getVisibility());
        assertEquals(View.GONE, results.getVisibility());
        // Sorted with the field cleared, the results hold every page and place.
        home.findViewById(R.id.sort_by_alphabet_b).performClick();
        // Every place, My flat included, sorts alphabetically after the pages.
        waitFor(home, R.id.main_places_lv, "Town history", "Town pictures", "Town hall site",
                "My flat", "Narikala", "Old Town Hotel", "Sameba", "Town Cafe");
    }

    @Test
    public void categoryShowsItsLevelSearchesAllAndSendsPlacesToMap() throws Exception {
        ListView list = openSights();
        // The map gets only Sights' own places 2 and 3, not Sameba (4) from its sub-category.
        assertArrayEquals(new Long[] {2L, 3L}, mapFilter(sights, R.id.menu_categories_map).getPlaceIds());
        assertEquals(3, menu(sights).size());
        shadowOf(sights).clickMenuItem(R.id.menu_categories_order_by);
        sights.findViewById(R.id.sort_by_alphabet_b).performClick();
        waitFor(sights, R.id.categories_category_lv,
                "Town history", "Town pictures", "Town hall site", "Churches", "Narikala", "Old Town Hotel");

        // Position 3 is Churches, which opens another category screen one level down.
        CategoriesActivity churches = follow(CategoriesActivity.class, click(sights, list, 3));
        list = waitFor(churches, R.id.categories_category_lv, "Sameba");
        // Sameba is place 4.
        assertEquals(4L, click(churches, list, 0).getLongExtra("extras.place.id", -1));
        shadowOf(churches).clickMenuItem(R.id.menu_categories_search);
        type(churches, "Town");
        // Search inside Churches covers every page and place, giving the same rows as the home
        // search.
        waitFor(churches, R.id.categories_category_lv,
                "Town history", "Town pictures", "Town hall site", "Town Cafe", "Old Town Hotel");
        // While searching, the map filter carries the query text.
        assertEquals("Town", mapFilter(churches, R.id.menu_categories_map).getQuery());
        type(churches, "nothing");
        // Passing no titles waits for an empty list.
        waitFor(churches, R.id.categories_category_lv);
        // With no results, only one menu item remains.
        assertEquals(1, menu(churches).size());
    }

    @Test
    public void directoryListsSearchesSortsAndMaps() throws Exception {
        PlacesActivity directory = fromHome(PlacesActivity.class, 4);
        // My flat is not listed here, and the rest follow distance order: 100, 150, 200, 500.
        ListView list = waitFor(directory, R.id.categories_category_lv, "Town Cafe", "Old Town Hotel", "Narikala", "Sameba");
        // With no search, the map gets an unfiltered filter.
        assertTrue(mapFilter(directory, R.id.menu_places_map).isUnfiltered());
        assertEquals(3, menu(directory).size());
        shadowOf(directory).clickMenuItem(R.id.menu_places_order_by);
        directory.findViewById(R.id.sort_by_alphabet_b).performClick();
        waitFor(directory, R.id.categories_category_lv, "Narikala", "Old Town Hotel", "Sameba", "Town Cafe");
        shadowOf(directory).clickMenuItem(R.id.menu_places_search);
        type(directory, "Town");
        // The alphabetic order chosen above still applies to the search results.
        waitFor(directory, R.id.categories_category_lv, "Old Town Hotel", "Town Cafe");
        assertEquals("Town", mapFilter(directory, R.id.menu_places_map).getQuery());
        // Trace: the list holds Old Town Hotel, then Town Cafe, so position 1 is Town Cafe, place
        // 1.
        Intent place = click(directory, list, 1);
        assertEquals(PlaceActivity.class.getName(), place.getComponent().getClassName());
        assertEquals(1L, place.getLongExtra("extras.place.id", -1));
        // A quote stays inside the pattern: nothing matches, and the items go.
        type(directory, "Old' Town");
        waitFor(directory, R.id.categories_category_lv);
        // As on the category screen, an empty result leaves one menu item.
        assertEquals(1, menu(directory).size());
    }

    @Test
    public void directoryOpenedForResultReturnsTheTappedPlace() throws Exception {
        MyTbilisiActivity myTbilisi = fromHome(MyTbilisiActivity.class, 5);
        ListView bookmarks = (ListView) myTbilisi.findViewById(R.id.my_tbilisi_bookmarks_lv);
        // The add-place button on the first bookmark row starts the directory for a result.
        bookmarks.getAdapter().getView(0, null, bookmarks).findViewById(R.id.my_tbilisi_bookmarks_add_place_b).performClick();
        PlacesActivity directory = follow(PlacesActivity.class, shadowOf(myTbilisi).getNextStartedActivityForResult().intent);
        // In this mode My flat is listed, first by its distance of 50.
        ListView list = waitFor(directory, R.id.categories_category_lv, "My flat", "Town Cafe", "Old Town Hotel", "Narikala", "Sameba");
        // Position 2 is Old Town Hotel, whose id 2 comes back as the result.
        click(directory, list, 2);
        assertTrue(directory.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(directory).getResultCode());
        assertEquals(2L, shadowOf(directory).getResultIntent().getLongExtra("result.data", -1));
    }

    @Test
    public void textPageShowsItsHtmlAndWebPageGoesBackAndForward() throws Exception {
        ListView list = openSights();
        TextActivity text = follow(TextActivity.class, click(sights, list, 0));
        final ShadowWebView html = shadowOf((WebView) text.findViewById(R.id.page_text_vw));
        // Waits for the page's HTML, which must be loaded exactly as stored.
        idleUntil(() -> html.getLastLoadDataWithBaseURL() != null);
        assertEquals("<p>Founded in 458.</p>", html.getLastLoadDataWithBaseURL().data);

        WebActivity web = follow(WebActivity.class, click(sights, list, 2));
        WebView page = (WebView) web.findViewById(R.id.page_web_wv);
        final ShadowWebView shadow = shadowOf(page);
        idleUntil(() -> shadow.getLastLoadedUrl() != null);
        // The web page loads the URL stored as the page's content.
        assertEquals("http://tbilisi.example.ge/", shadow.getLastLoadedUrl());
        // The shadow keeps no history of its own: the page and a followed link are put in it.
        shadow.pushEntryToHistory("http://tbilisi.example.ge/");
        shadow.pushEntryToHistory("http://tbilisi.example.ge/news");
        // Previous steps back in the history and next steps forward.
        web.findViewById(R.id.page_web_previous_b).performClick();
        assertEquals("http://tbilisi.example.ge/", page.getUrl());
        web.findViewById(R.id.page_web_next_b).performClick();
        assertEquals("http://tbilisi.example.ge/news", page.getUrl());
    }

    @Test
    public void galleryPageHasThumbnailsThatMoveThePagerOfZoomableImages() throws Exception {
        CityCardService server = TestSupport.startServer();
        try {
            // Swaps the "CityCards..." tail of the server URL for the image path, so the images
            // are served by the same server, for example images/oldtown1.png.
            String images = server.getBaseUrl().replaceAll("CityCards.*", "images/oldtown");
            for (int i = 1; i <= 3; i++) {
                insert("pages_images", "pages_images_url", images + i + ".png", "pages_images_order_number", i,
                        "pages_images_page_id", 2);
            }
            ListView list = openSights();
            // Position 1 is Town pictures, the gallery page.
            GalleryActivity gallery = follow(GalleryActivity.class, click(sights, list, 1));
            final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_vp);
            Gallery strip = (Gallery) gallery.findViewById(R.id.gallery_gallery);
            idleUntil(() -> pager.getAdapter() != null);
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(3, strip.getAdapter().getCount());
            // Picking the third thumbnail must move the pager to item 2.
            strip.setSelection(2);
            idle();
            assertEquals(2, pager.getCurrentItem());
            final TouchImageView image = (TouchImageView) pager.findViewById(R.id.fragment_gallery_iv);
            // Waits for the image to arrive from the server.
            idleUntil(() -> image.getDrawable() != null);
            assertNotNull(image.getDrawable());
        } finally {
            server.stop();
        }
    }

    @Test
    public void placeWithOneImageHasNoThumbnailStrip() throws Exception {
        // A single image for Narikala (place 3). The test checks only counts, so its address is
        // never loaded successfully.
        insert("places_images", "places_images_url", "http://127.0.0.1:9/none.png", "places_images_place_id", 3);
        // The gallery is built directly with the place id extra, without navigating from a list.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("extras.place.id", 3L)).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_vp);
        idleUntil(() -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
        // With one image, the thumbnail strip's adapter is empty.
        assertEquals(0, ((Gallery) gallery.findViewById(R.id.gallery_gallery)).getAdapter().getCount());
    }
}
