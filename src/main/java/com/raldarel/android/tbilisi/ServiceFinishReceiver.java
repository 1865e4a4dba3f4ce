/*
 * Receives each finish broadcast from the sync services and updates MainActivity's shared progress
 * state. The reported name goes into finishedServices, and a finished GetPlacesChangesService also
 * starts UpdatePlacesService. A non-zero error code stops the spinner and shows the error. It
 * keeps the activity it was built with and reads that activity's package-private fields directly.
 */
package com.raldarel.android.tbilisi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.raldarel.android.tbilisi.services.UpdatePlacesService;
import com.raldarel.android.tbilisi.utils.AccountUtils;

final class ServiceFinishReceiver
        extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        Log.e("Finished service", intent.getStringExtra("extras.success.name"));
        activity.finishedServices.add(intent.getStringExtra("extras.success.name"));
        // Chains UpdatePlacesService after the places changes arrive; this start passes no
        // extra.without_receiver extra.
        if(intent.getStringExtra("extras.success.name").equals("GetPlacesChangesService")) 
        {
            Intent service = new Intent(activity.getApplicationContext(), UpdatePlacesService.class);
            activity.startService(service);
        }
        if(intent.getIntExtra("extras.error.code", 0) != 0)
        {
            android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            activity.setProgressVisible(false);
            String message = intent.getStringExtra("extras.error.message");
            // Falls back to the err_100003 string when the broadcast carries no message.
            if(TextUtils.isEmpty(message))
                message = activity.getString(R.string.err_100003);
            activity.showError(intent.getIntExtra("extras.error.code", 0), message);
            AccountUtils.markFirstDownloadDone(context);
        }
        // Completion is checked after every broadcast. Once every pending name has arrived, both
        // lists are emptied so the next startSync starts from scratch, and the current time in
        // milliseconds is saved under prefs.last.sync.date.
        if(!activity.isDownloading())
        {
            Toast.makeText(context, "Finished downloading!", Toast.LENGTH_SHORT).show();
            activity.pendingServices.clear();
            activity.finishedServices.clear();
            android.support.v4.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            android.content.SharedPreferences.Editor editor = activity.getApplicationContext().getSharedPreferences("prefs.last.sync.date", Context.MODE_PRIVATE).edit();
            editor.putLong("prefs.last.sync.date", System.currentTimeMillis());
            editor.commit();
            activity.setProgressVisible(false);
            AccountUtils.markFirstDownloadDone(context);
        }
    }

    final MainActivity activity;

    ServiceFinishReceiver(MainActivity activity)
    {
        super();
        this.activity = activity;
    }
}
