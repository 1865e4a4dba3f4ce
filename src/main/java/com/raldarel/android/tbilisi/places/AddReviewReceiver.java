/*
 * Receives AddReviewService's answer for the review form: hides the progress, then shows the
 * server's refusal, or on success leaves the form.
 */
package com.raldarel.android.tbilisi.places;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AddReviewReceiver extends BroadcastReceiver {

    final AddReviewFragment fragment;

    AddReviewReceiver(final AddReviewFragment reviewFragment) {
        this.fragment = reviewFragment;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        fragment.activity.dismissProgress();
        int errorCode = intent.getIntExtra("extras.error.code", 0);
        if (errorCode != 0) {
            fragment.activity.showError(errorCode, intent.getStringExtra("extras.error.message"));
        } else {
            fragment.activity.getSupportFragmentManager().popBackStack();
        }
    }
}
