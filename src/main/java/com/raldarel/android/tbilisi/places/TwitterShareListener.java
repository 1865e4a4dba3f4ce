/*
 * When the Twitter share item is clicked, closes the dialog, shows a progress indicator and starts
 * a TwitterShareThread that posts the fragment's share message off the UI thread. That thread, not
 * this listener, dismisses the progress on both success and failure.
 */
package com.raldarel.android.tbilisi.places;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.R;

/**
 * Posts the share message to Twitter on click.
 */
final class TwitterShareListener implements View.OnClickListener { 

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    /**
     * {@link Dialog} that contains a twitter share item.
     */
    private final Dialog dialog;

    /**
     * Creates listener that uses {@link PlaceFragment} data.
     * 
     * @param placeFragment
     *          A place fragment that called a listener.
     * @param twitterDialog
     *          A twitter dialog that contains twitter share item.
     */
    TwitterShareListener(final PlaceFragment placeFragment, final Dialog twitterDialog) {
        this.fragment = placeFragment;
        this.dialog = twitterDialog;
    }

    @Override
    public final void onClick(final View clicked) {
        fragment.shareMessage = ((EditText) dialog.findViewById(R.id.dialog_share_edit_et)).getText().toString();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        ((AbstractActivity) fragment.activity).showProgress(fragment.getString(R.string.loading));
        // Each click starts its own thread; the listener keeps no record of a post in progress.
        new TwitterShareThread(this).start();
    }
}
