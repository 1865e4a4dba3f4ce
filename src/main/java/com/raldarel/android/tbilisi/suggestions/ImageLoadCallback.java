/*
 * Swaps an image view and its progress bar while ImageLoader fetches a picture: the image is
 * hidden and the spinner shown during loading, then the reverse once loading ends.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.view.View;
import android.widget.ImageView;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.utils.images.ImageLoadListener;

final class ImageLoadCallback implements ImageLoadListener {

	final SuggestionFragment fragment;
	
	/**
	 * Fragment root view, searched for the progress bar.
	 */
	private final View view;
	
	ImageLoadCallback(SuggestionFragment f, View v) {
		fragment = f;
		view = v;
	}
	
	@Override
	public void onLoading(ImageView v) {
		v.setVisibility(View.GONE);
		view.findViewById(R.id.suggestion_image_pb).setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaded(ImageView v) {
		v.setVisibility(View.VISIBLE);
		view.findViewById(R.id.suggestion_image_pb).setVisibility(View.GONE);
	}

}
