/*
 * Builds the balloon for a map overlay item: a frame holding a LinearLayout filled from
 * balloon_overlay, whose title TextView shows the item's title. setData refills it for each item
 * and hides the title when the item has none.
 */
package com.raldarel.android.tbilisi.maps;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;
import com.raldarel.android.tbilisi.R;

public class BalloonOverlayView extends FrameLayout {

	private TextView title;
	private LinearLayout layout;

	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		// setPadding takes pixels, so the balloon content sits balloonBottomOffset pixels above
		// the frame's bottom edge, with 10 pixels on each side.
		setPadding(10, 0, 10, balloonBottomOffset);

		layout = new LinearLayout(context);
		layout.setVisibility(VISIBLE);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with layout as root attaches the views to layout and returns layout, so the
		// title lookup searches inside it.
		View view = inflater.inflate(R.layout.balloon_overlay, layout);
		title = (TextView) view.findViewById(R.id.balloon_item_title);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.NO_GRAVITY;

		addView(layout, params);

	}

	public void setData(OverlayItem item) {
		layout.setVisibility(VISIBLE);
		if (item.getTitle() != null) {
			title.setVisibility(VISIBLE);
			title.setText(item.getTitle());
		} else {
			// GONE rather than INVISIBLE, so an untitled item takes up no space for the title.
			title.setVisibility(GONE);
		}
	}
}
