/*
 * Hands a directions request to whatever app handles a maps web link. The route runs from the
 * device's last known location to the staying coordinates held on MyTbilisiActivity.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.LocationUtils;

final class GetDirectionsListener implements View.OnClickListener {

	final MyTbilisiActivity context;

	GetDirectionsListener(final MyTbilisiActivity context) {
		this.context = context;
	}

	// Public instance methods

	@Override
	public final void onClick(final View v) {
		final LocationUtils locationUtils = LocationUtils.getInstance(context.getApplicationContext());
		final Location readLastLocation = locationUtils.getLastLocation(AppConstants.LOCATION_PROVIDER);
		// If the provider has no last fix, the click does nothing. Example: staying at 41.69,44.80
		// with a last fix at 41.71,44.79 gives daddr=41.69,44.80&saddr=41.71,44.79.
		if (readLastLocation != null) {
			Intent navigation = new Intent(android.content.Intent.ACTION_VIEW,
		            Uri.parse("http://maps.google.com/maps?daddr=" + context.stayingLatitude + "," + context.stayingLongitude + 
		            		"&saddr=" + readLastLocation.getLatitude() + "," + readLastLocation.getLongitude()));
		    context.startActivity(navigation);
		}
	}
}
