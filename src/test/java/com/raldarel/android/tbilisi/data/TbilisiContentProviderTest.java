/*
 * Tests TbilisiContentProvider through the application's ContentResolver. The first test runs
 * insert, query, update and delete on each of nine table paths. It checks that a row URI limits
 * each operation to its own row even when the selection matches more rows. The second test checks
 * that a selection naming a link table's column works on a single-row query, so the provider
 * brings that link table in.
 */
package com.raldarel.android.tbilisi.data;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TbilisiContentProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static Uri uri(String path) {
        return Uri.withAppendedPath(TbilisiContentProvider.contentUri, path);
    }

    /**
     * Returns the first row's value in the one-column projection, or null when the query matches
     * no row. The cursor is closed either way.
     */
    private String title(Uri uri, String column) {
        Cursor cursor = resolver.query(uri, new String[] {column}, null, null, null);
        String title = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return title;
    }

    @Test
    public void eachPathInsertsQueriesUpdatesAndDeletesByRowId() {
        // Each pair holds a table path and the column used to tell its rows apart. Id columns get
        // text values here too.
        String[][] paths = {{"places", "places_title"}, {"places_categories", "places_categories_category_id"},
                {"places_images", "places_images_url"}, {"reviews", "reviews_title"},
                {"suggestions", "suggestions_title"}, {"categories", "categories_title"}, {"pages", "pages_title"},
                {"pages_categories", "pages_categories_category_id"}, {"pages_images", "pages_images_url"}};
        for (String[] path : paths) {
            ContentValues values = new ContentValues();
            values.put(path[1], "1");
            // Two rows are inserted, "1" as other and "2" as row.
            long other = ContentUris.parseId(resolver.insert(uri(path[0]), values));
            values.put(path[1], "2");
            Uri row = resolver.insert(uri(path[0]), values);
            assertEquals(path[0], "2", title(row, path[1]));

            values.put(path[1], "3");
            // The row URI plus a where that matches only the other row updates nothing, so the id
            // and the where must both hold.
            assertEquals(path[0], 0, resolver.update(row, values, path[1] + " = '1'", null));
            // The row's URI keeps to that row when the where, alone, selects the other row too.
            String either = path[1] + " = '1' OR " + path[1] + " = '2'";
            assertEquals(path[0], 1, resolver.update(row, values, either, null));
            assertEquals(path[0], "3", title(row, path[1]));
            assertEquals(path[0], "1", title(ContentUris.withAppendedId(uri(path[0]), other), path[1]));

            // Only row, now "3", is deleted, although the where also matches other's "1".
            assertEquals(path[0], 1, resolver.delete(row, path[1] + " = '1' OR " + path[1] + " = '3'", null));
            assertNull(path[0], title(row, path[1]));
            // A path URI without an id applies the where to the whole table, which removes other
            // and leaves the table empty.
            assertEquals(path[0], 1, resolver.delete(uri(path[0]), path[1] + " = ?", new String[] {"1"}));
            assertEquals(path[0], 0, resolver.query(uri(path[0]), null, null, null, null).getCount());
        }
    }

    @Test
    public void selectionNamingTheLinkTableJoinsIt() {
        ContentValues values = new ContentValues();
        values.put("places_title", "Cafe");
        long place = ContentUris.parseId(resolver.insert(uri("places"), values));
        values.clear();
        // Category 7 is only a shared value that links the place and the page to the same
        // category.
        values.put("places_categories_category_id", 7);
        values.put("places_categories_place_id", place);
        resolver.insert(uri("places_categories"), values);
        values.clear();
        values.put("pages_title", "History");
        long page = ContentUris.parseId(resolver.insert(uri("pages"), values));
        values.clear();
        values.put("pages_categories_category_id", 7);
        values.put("pages_categories_page_id", page);
        resolver.insert(uri("pages_categories"), values);

        // The place's own URI is combined with a where on the link table's column. The query
        // returns the place only if the provider joined that link table.
        Cursor places = resolver.query(ContentUris.withAppendedId(uri("places"), place), new String[] {"places._id", "places_title"},
                "places_categories_category_id = 7", null, null);
        assertTrue(places.moveToFirst());
        assertEquals(place, places.getLong(0));
        Cursor pages = resolver.query(ContentUris.withAppendedId(uri("pages"), page), new String[] {"pages._id", "pages_title"},
                "pages_categories_category_id = 7", null, null);
        assertTrue(pages.moveToFirst());
        assertEquals(page, pages.getLong(0));
    }
}
