/*
 * Shows a swipeable set of full-screen images for either a page or a place, with a thumbnail strip
 * kept in step. onCreate reads the page and place ids from the intent and starts loader 1, loader
 * 2 or both. onCreateLoader queries the matching image table in order-number order. onLoadFinished
 * copies the URLs into the static imageUrls array, which GalleryThumbnailAdapter and
 * GalleryPagerAdapter both read, and only then attaches both adapters. Selection syncs both ways:
 * a pager page change sets the gallery selection here, and GalleryItemSelectedListener moves the
 * pager when a thumbnail is picked.
 */
package com.raldarel.android.tbilisi.pages;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.widget.Gallery;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

public class GalleryActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {

    private Long pageId;
    private Long placeId;
    private GalleryThumbnailAdapter thumbnailAdapter;
    private Gallery gallery;

    /**
     * Shared by both adapters; their getCount reads its length, so neither may be attached before
     * it is filled. The next finished load replaces it.
     */
    static String[] imageUrls;

    /**
     * Package-private so GalleryItemSelectedListener can move it to the picked thumbnail.
     */
    ViewPager viewPager;

    @Override public final void onPageSelected(int position) {
        // Keeps the thumbnail strip on the same index as the swiped page.
        gallery.setSelection(position);
    }

    @Override public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

    @Override public final void onPageScrollStateChanged(int position) { }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        actionBar.hide();
        gallery = (Gallery) findViewById(R.id.gallery_gallery);
        // The activity is passed twice: once for styled attributes and resources, and once as the
        // Context for the image loader.
        thumbnailAdapter = new GalleryThumbnailAdapter(this, this);

        gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));

        viewPager = (ViewPager) findViewById(R.id.gallery_vp);
        viewPager.setOnPageChangeListener(this);

        Intent activityIntent = getIntent();
        // A missing extra yields -1, which the checks below treat as "no loader".
        pageId = activityIntent.getLongExtra("extras.page.id", -1);
        placeId = activityIntent.getLongExtra("extras.place.id", -1);

        // If both ids are present, both loaders run, and whichever finishes last leaves its URLs
        // in imageUrls.
        if (pageId >= 0) {
            getSupportLoaderManager().initLoader(1, null, this);
        }
        if (placeId >= 0) {
            getSupportLoaderManager().initLoader(2, null, this);
        }
    }

    @Override public android.support.v4.content.Loader onCreateLoader(int loaderID, Bundle args) {
        android.support.v4.content.Loader loader = null;

        switch (loaderID) {
            case 1:
                String[] projection1 = {"pages_images._id", "pages_images_url"};
                // The id is concatenated into the selection. Sorting by order number fixes the
                // pager and strip order.
                loader = new android.support.v4.content.CursorLoader(this, Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages_images"), projection1, "pages_images_page_id = " + pageId, null, "pages_images_order_number");
                break;
            case 2:
                String[] projection2 = {"places_images._id", "places_images_url"};
                loader = new android.support.v4.content.CursorLoader(this, Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_images"), projection2, "places_images_place_id = " + placeId, null, "places_images_order_number");
                break;
        }

        return loader;
    }

    @Override public void onLoadFinished(android.support.v4.content.Loader loader, Object cursorObj) {
        Cursor cursor = (Cursor) cursorObj;
        switch (loader.getId()) {
            case 1:
                // An empty cursor fails moveToFirst, so no adapter is set and the screen stays
                // empty. With 3 rows, the loop reads rows 0, 1 and 2 into an array of length 3.
                if (cursor.moveToFirst()) {
                    imageUrls = new String[cursor.getCount()];
                    for (int i = 0; i < cursor.getCount(); i++) {
                        imageUrls[i] = cursor.getString(cursor.getColumnIndex("pages_images_url"));
                        cursor.moveToNext();
                    }
                    // Adapters are set only after the array is complete.
                    gallery.setAdapter(thumbnailAdapter);
                    viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
                }
                break;
            case 2:
                if (cursor.moveToFirst()) {
                    imageUrls = new String[cursor.getCount()];
                    for (int i = 0; i < cursor.getCount(); i++) {
                        imageUrls[i] = cursor.getString(cursor.getColumnIndex("places_images_url"));
                        cursor.moveToNext();
                    }
                    gallery.setAdapter(thumbnailAdapter);
                    viewPager.setAdapter(new GalleryPagerAdapter(getSupportFragmentManager()));
                }
                break;
        }

    }

    @Override public void onLoaderReset(android.support.v4.content.Loader loader) { }
}
