/*
 * Told by ImageLoader, on the UI thread, when an image starts loading into a view and when the
 * loading ends, whether or not it succeeded, so that a progress indicator can be shown and hidden.
 */
package com.raldarel.android.tbilisi.utils.images;

import android.widget.ImageView;

public interface ImageLoadListener {

    void onLoading(ImageView view);

    void onLoaded(ImageView view);
}
