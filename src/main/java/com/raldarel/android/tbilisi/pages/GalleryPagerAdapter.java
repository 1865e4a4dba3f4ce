/*
 * Supplies the image pager with one GalleryImageFragment per entry of GalleryActivity.imageUrls,
 * passing the URL in the fragment arguments under "Image".
 */
package com.raldarel.android.tbilisi.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public final class GalleryPagerAdapter extends FragmentPagerAdapter {
    public GalleryPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override public final int getCount() {
        // Reads the static array directly, so it must be filled before this adapter is set.
        return GalleryActivity.imageUrls.length;
    }

    @Override public final Fragment getItem(int position) {
        String imageUrl = GalleryActivity.imageUrls[position];
        GalleryImageFragment galleryImageFragment = new GalleryImageFragment();

        Bundle args = new Bundle();
        args.putString("Image", imageUrl);
        galleryImageFragment.setArguments(args);

        return galleryImageFragment;
    }
}
