/*
 * Moves the pager to whichever thumbnail is selected in the gallery strip. The null check covers a
 * selection event arriving before the activity has assigned its pager.
 */
package com.raldarel.android.tbilisi.pages;

import android.view.View;
import android.widget.AdapterView;

final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {

    GalleryItemSelectedListener(GalleryActivity activity) {
        this.activity = activity;
    }

    final GalleryActivity activity;


    @Override public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        if (activity.viewPager != null) {
            activity.viewPager.setCurrentItem(position);
        }
    }

    @Override public final void onNothingSelected(AdapterView parent) { }
}
