/*
 * When the Twitter share item is clicked, closes the dialog and opens PrepareRequestTokenActivity.
 * The fragment's share message travels with it under the "tweet_msg" extra, and the place's id
 * under "extras.place.id" so that the place opens again once the tweet is sent.
 */
package com.raldarel.android.tbilisi.places;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.twitter.PrepareRequestTokenActivity;

/**
 * Starts the Twitter authorization with the share message on click.
 */
final class TwitterLoginListener implements View.OnClickListener {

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
    TwitterLoginListener(final PlaceFragment placeFragment, final Dialog twitterDialog) { 
        this.fragment = placeFragment;
        this.dialog = twitterDialog;
    }

    @Override
    public final void onClick(final View clickedView) {
        fragment.shareMessage = ((EditText) dialog.findViewById(R.id.dialog_share_edit_et)).getText().toString();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The activity field serves as the context for the intent.
        Intent intent = new Intent(fragment.activity, PrepareRequestTokenActivity.class);
        intent.putExtra("tweet_msg", fragment.shareMessage);
        intent.putExtra("extras.place.id", fragment.activity.getIntent().getLongExtra("extras.place.id", -1L));
        // Started through the fragment, not its activity; no result is requested.
        fragment.startActivity(intent);       
    }
}
