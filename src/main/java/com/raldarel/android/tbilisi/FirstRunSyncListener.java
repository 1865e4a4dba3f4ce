/*
 * Handles the Yes button of MainActivity's first-run dialog by calling startSync, which queues the
 * four change services and shows the progress spinner.
 */
package com.raldarel.android.tbilisi;

import android.content.DialogInterface;

final class FirstRunSyncListener
        implements android.content.DialogInterface.OnClickListener {

    final MainActivity activity;

    FirstRunSyncListener(MainActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        activity.startSync();
    }
}
