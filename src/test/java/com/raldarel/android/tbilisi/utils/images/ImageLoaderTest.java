/*
 * Tests image loading against the local city server. The first test syncs through the home menu's
 * refresh and the services it started, then stops the server. It opens home, suggestions, a sights
 * category and a gallery, waiting for each image view to hold a bitmap, so everything shown comes
 * from what the sync stored. The second test drives ImageLoader directly, with a listener that
 * records each onLoading and onLoaded call. It checks the order of these events over a first load,
 * a repeat and a missing file.
 */
package com.raldarel.android.tbilisi.utils.images;

import static com.raldarel.android.tbilisi.TestSupport.click;
import static com.raldarel.android.tbilisi.TestSupport.follow;
import static com.raldarel.android.tbilisi.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldarel.android.tbilisi.BrowseTest;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.TestSupport;
import com.raldarel.android.tbilisi.categories.CategoriesActivity;
import com.raldarel.android.tbilisi.pages.GalleryActivity;
import com.raldarel.android.tbilisi.suggestions.SuggestionsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cityservice.CityCardService;

/** The synced data's images, shown from the disk cache, and what the load listener is told. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    /**
     * Robolectric's application context, used to build the loader and its ImageViews.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * True only for a BitmapDrawable that holds a bitmap; any other drawable counts as not loaded.
     */
    private static boolean hasBitmap(View view) {
        Object image = ((ImageView) view).getDrawable();
        return image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null;
    }

    /**
     * The image is looked up through its parent on every check, since the view may not exist yet
     * when waiting starts.
     */
    private static void waitForBitmap(final View parent, final int image) throws Exception {
        idleUntil(() -> parent.findViewById(image) != null && hasBitmap(parent.findViewById(image)));
        assertTrue(hasBitmap(parent.findViewById(image)));
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter, so no layout pass is needed.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void syncedImagesShowFromTheDiskCacheWithTheServerDown() throws Exception {
        CityCardService server = TestSupport.startServer();
        TestSupport.skipFirstRun();
        shadowOf(TestSupport.startApp()).clickMenuItem(R.id.menu_main_refresh);
        // Runs the services the refresh started, so the sync, images included, is done before the
        // server stops.
        TestSupport.runStartedServices();
        // With the server down, what the screens show was stored by the services' downloadImage.
        server.stop();

        MainActivity home = TestSupport.startApp();
        ListView homeList = TestSupport.waitFor(home, R.id.main_category_lv, "Eat and drink", "Sights", "Stay");
        // Row 3 is the Sights category, which the test also opens below.
        waitForBitmap(row(homeList, 3), R.id.li_category_image_iv);
        SuggestionsActivity suggestions = follow(SuggestionsActivity.class, click(home, homeList, 1));
        View pager = suggestions.findViewById(R.id.suggestions_vp);
        waitForBitmap(pager, R.id.suggestion_iv);
        // Once the image is in, the page's progress bar is gone.
        assertEquals(View.GONE, pager.findViewById(R.id.suggestion_image_pb).getVisibility());

        CategoriesActivity sights = follow(CategoriesActivity.class, click(home, homeList, 3));
        final ListView list = (ListView) sights.findViewById(R.id.categories_category_lv);
        // The Sights list has seven rows. Row 4 has an image, and row 1 opens a gallery.
        idleUntil(() -> list.getAdapter().getCount() == 7);
        waitForBitmap(row(list, 4), R.id.li_place_image_iv);
        GalleryActivity gallery = follow(GalleryActivity.class, click(sights, list, 1));
        waitForBitmap(gallery.findViewById(R.id.gallery_vp), R.id.fragment_gallery_iv);
        Gallery strip = (Gallery) gallery.findViewById(R.id.gallery_gallery);
        View thumbnail = strip.getAdapter().getView(1, null, strip);
        idleUntil(() -> hasBitmap(thumbnail));
        assertTrue(hasBitmap(thumbnail));
        assertNotNull(thumbnail.getBackground());
    }

    @Test
    public void listenerIsToldWhenLoadingStartsAndEnds() throws Exception {
        CityCardService server = TestSupport.startServer();
        try {
            // Replaces everything from CityCards onward in the server's base URL, giving the URL
            // of an image the server serves.
            String url = server.getBaseUrl().replaceAll("CityCards.*", "images/cafe.png");
            final List<String> events = new ArrayList<String>();
            ImageLoader loader = new ImageLoader(app, 0, new ImageLoadListener() {
                public void onLoading(ImageView view) {
                    events.add("loading");
                }

                public void onLoaded(ImageView view) {
                    events.add("loaded " + hasBitmap(view));
                }
            });
            // With false as the last argument no cache file is written, as checked once both
            // events have arrived.
            loader.displayImage(new ImageView(app), url, false);
            idleUntil(() -> events.size() == 2);
            assertFalse(ImageLoader.getCacheFile(app, url).exists());
            // Then from the memory cache at once; a missing image ends its loading too.
            loader.displayImage(new ImageView(app), url, true);
            loader.displayImage(new ImageView(app), url + ".missing", true);
            // Five events in all: the repeat reports only loaded, with no loading, and the missing
            // image still ends with loaded false.
            idleUntil(() -> events.size() == 5);
            assertEquals("[loading, loaded true, loaded true, loading, loaded false]", events.toString());
        } finally {
            server.stop();
        }
    }
}
