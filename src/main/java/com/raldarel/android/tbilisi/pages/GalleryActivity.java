package com.raldarel.android.tbilisi.pages;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ac;
import android.widget.Gallery;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

public class GalleryActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks, ac {

    private Long pageId;
    private Long placeId;
    private GalleryThumbnailAdapter thumbnailAdapter;
    private static Gallery gallery;

    static String[] imageUrls;

    ViewPager viewPager;

    @Override public final void a(int position) {
        gallery.setSelection(position);
    }

    @Override public final void a(int position, float positionOffset) { }

    @Override public final void b(int position) { }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);
        actionBar.hide();
        gallery = (Gallery) findViewById(R.id.gallery_gallery);
        thumbnailAdapter = new GalleryThumbnailAdapter(this, this);

        gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));

        viewPager = (ViewPager) findViewById(R.id.gallery_vp);
        viewPager.a(this);

        Intent activityIntent = getIntent();
        pageId = activityIntent.getLongExtra("extras.page.id", -1);
        placeId = activityIntent.getLongExtra("extras.place.id", -1);

        if (pageId >= 0) {
            getSupportLoaderManager().initLoader(1, null, this);
        }
        if (placeId >= 0) {
            getSupportLoaderManager().initLoader(2, null, this);
        }
    }

    @Override public android.support.v4.a.d onCreateLoader(int loaderID, Bundle args) {
        android.support.v4.a.d loader = null;

        switch (loaderID) {
            case 1:
                String[] projection1 = {"pages_images._id", "pages_images_url"};
                loader = new android.support.v4.a.c(this, Uri.withAppendedPath(TbilisiContentProvider.CONTENT_URI, "pages_images"), projection1, "pages_images_page_id = " + pageId, "pages_images_order_number");
                break;
            case 2:
                String[] projection2 = {"places_images._id", "places_images_url"};
                loader = new android.support.v4.a.c(this, Uri.withAppendedPath(TbilisiContentProvider.CONTENT_URI, "places_images"), projection2, "places_images_place_id = " + placeId, "places_images_order_number");
                break;
        }

        return loader;
    }

    @Override public void onLoadFinished(android.support.v4.a.d loaderObj, Object cursorObj) {
        android.support.v4.a.d loader = loaderObj;
        Cursor cursor = (Cursor) cursorObj;
        String value;
        switch (loader.h()) {
            case 1:
                if (cursor.moveToFirst()) {
                    imageUrls = new String[cursor.getCount()];
                    for (int i = 0; i < cursor.getCount(); i++) {
                        value = cursor.getString(cursor.getColumnIndex("pages_images_url"));
                        imageUrls[i] = value;
                        cursor.moveToNext();
                    }
                    gallery.setAdapter(thumbnailAdapter);
                    viewPager.a(new GalleryPagerAdapter(getSupportFragmentManager()));
                }
                break;
            case 2:
                if (cursor.moveToFirst()) {
                    imageUrls = new String[cursor.getCount()];
                    for (int i = 0; i < cursor.getCount(); i++) {
                        value = cursor.getString(cursor.getColumnIndex("places_images_url"));
                        imageUrls[i] = value;
                        cursor.moveToNext();
                    }
                    gallery.setAdapter(thumbnailAdapter);
                    viewPager.a(new GalleryPagerAdapter(getSupportFragmentManager()));
                }
                break;
        }

    }

    @Override public void onLoaderReset(android.support.v4.a.d loader) { }
}
