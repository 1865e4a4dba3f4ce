/*
 * Attribute sets read from the theme with obtainStyledAttributes.
 */
package com.raldarel.android.tbilisi;

public final class Styleables {

    /**
     * Index 0: the background of a gallery thumbnail.
     */
    public static final int[] GALLERY_ATTRS = { android.R.attr.galleryItemBackground };
}
