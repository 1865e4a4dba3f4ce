/*
 * Opens the staying place's detail screen. The title is fixed when the listener is built, but the
 * id is read from MyTbilisiActivity.selectedPlaceId at click time, so it follows the staying-place
 * loader's latest result.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.content.Intent;
import android.view.View;

import com.raldarel.android.tbilisi.places.PlaceActivity;

final class OpenStayingPlaceListener implements View.OnClickListener {

	final MyTbilisiActivity context;
	private final String placeTitle;

	OpenStayingPlaceListener(final MyTbilisiActivity context, String placeTitle) {
		this.context = context;
		this.placeTitle = placeTitle;
	}

	// Public instance methods

	@Override
	public final void onClick(final View v) {
		context.setPendingTitle(placeTitle);
		final Intent intent = new Intent(context.getApplicationContext(), PlaceActivity.class);
		intent.putExtra("extras.place.id", context.selectedPlaceId);
		context.startActivity(intent);
	}
}
