/*
 * One image for ImageLoader to load: its URL, the view that shows it and the listener told when
 * loading starts and ends. The view and the listener are null when the caller takes the bitmap
 * itself.
 */
package com.raldarel.android.tbilisi.utils.images;

import android.widget.ImageView;

public final class ImageRequest {

    final String url;
    final ImageView imageView;
    final ImageLoadListener listener;

    public ImageRequest(String url, ImageView imageView, ImageLoadListener listener) {
        this.url = url;
        this.imageView = imageView;
        this.listener = listener;
    }
}
