/*
 * Renders one pager page. It inflates the page layout, resets the zoomable image view and starts
 * loading the URL stored under the "Image" argument, which GalleryPagerAdapter sets. A
 * GalleryProgressCallback swaps a progress indicator for the image while the load runs.
 */
package com.raldarel.android.tbilisi.pages;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.utils.TouchImageView;
import com.raldarel.android.tbilisi.utils.images.ImageLoader;

public final class GalleryImageFragment extends Fragment {

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_gallery_image, container, false);
        TouchImageView imageView = (TouchImageView) rootView.findViewById(R.id.fragment_gallery_iv);
        imageView.reset();
        // The "Image" key must match the one GalleryPagerAdapter writes.
        new ImageLoader(getActivity(), 0, new GalleryProgressCallback(this, rootView)).displayImage(imageView, this.getArguments().getString("Image"), true);

        return rootView;
    }
}
