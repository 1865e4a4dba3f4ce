package com.raldarel.android.tbilisi.pages;

import android.view.View;
import android.widget.ImageView;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.utils.images.ImageLoadListener;

/**
 * Swaps the image and its progress indicator inside one fragment's root view during an image load.
 */
final class GalleryProgressCallback implements ImageLoadListener {
    private final View view;

    GalleryProgressCallback(GalleryImageFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    final GalleryImageFragment fragment;

    @Override public final void onLoading(ImageView imageView) {
        // The image is hidden and the indicator shown until the load ends.
        imageView.setVisibility(View.GONE);
        view.findViewById(R.id.fragment_gallery_progressbar_iv).setVisibility(View.VISIBLE);
    }

    @Override public final void onLoaded(ImageView imageView) {
        // This reverses onLoading once the bitmap is in place.
        imageView.setVisibility(View.VISIBLE);
        view.findViewById(R.id.fragment_gallery_progressbar_iv).setVisibility(View.GONE);
    }
}
