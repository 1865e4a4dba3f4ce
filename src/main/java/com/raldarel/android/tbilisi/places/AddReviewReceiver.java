/*
 * Receives AddReviewService's answer for the review form: hides the progress, then shows the
 * server's refusal, or on success leaves the form. A form no longer added only unregisters its
 * receiver.
 */
package com.raldarel.android.tbilisi.places;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

final class AddReviewReceiver extends BroadcastReceiver {

    final AddReviewFragment fragment;

    AddReviewReceiver(final AddReviewFragment reviewFragment) {
        this.fragment = reviewFragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (!fragment.isAdded()) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            return;
        }
        fragment.activity.dismissProgress();
        int errorCode = intent.getIntExtra("extras.error.code", 0);
        if (errorCode != 0) {
            fragment.activity.showError(errorCode, intent.getStringExtra("extras.error.message"));
        } else {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            fragment.activity.getSupportFragmentManager().popBackStack();
        }
    }
}
