/*
 * Handles the No button of MainActivity's first-run dialog. Instead of a full sync, it starts
 * UpdatePlacesService alone with extra.without_receiver set to true, as onCreate does on later
 * launches.
 */
package com.raldarel.android.tbilisi;

import android.content.DialogInterface;
import android.content.Intent;

import com.raldarel.android.tbilisi.services.UpdatePlacesService;

final class FirstRunSkipListener
        implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    FirstRunSkipListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        Intent service = new Intent(activity.getApplicationContext(), UpdatePlacesService.class);
        service.putExtra("extra.without_receiver", true);
        activity.startService(service);
    }
}
