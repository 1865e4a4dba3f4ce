/*
 * Opens map directions to the fragment's latitude and longitude, but only when the app's location
 * provider returns a location for the app start time. The check runs in doInBackground. With no
 * location nothing is started and no message is shown.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.LocationUtils;

final class DirectionsTask extends AsyncTask<Object, Void, Object> {

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    /**
     * Creates a task for a {@link PlaceFragment}. 
     * 
     * @param placeFragment
     *          A place fragment reference to access.
     */
    DirectionsTask(final PlaceFragment placeFragment) {
        this.fragment = placeFragment;
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        if (LocationUtils.createProvider(fragment.activity)
                .getLocation(AppConstants.appStartTime) != null) {
            // For example, latitude 41.7 and longitude 44.8 give a URL ending in
            // "daddr=41.7,44.8". No start address is given.
            Intent googleMapsIntent = new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?f=d&daddr="
                            +fragment. latitude + "," +fragment. longitude));

            fragment.startActivity(googleMapsIntent);
        }
        return null;
    }
}
