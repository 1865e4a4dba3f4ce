/*
 * Posts the fragment's share message to the user's Facebook feed when the share item is clicked.
 * It closes the share dialog and shows a progress indicator. With a valid session it sends a POST
 * to "me/feed" through ContentFetcher, and FeedPostCallback later hides the progress and reports
 * the result. Without a valid session it shows error 100003 and hides the progress at once.
 */
package com.raldarel.android.tbilisi.places;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.download.ContentFetcher;

final class FacebookShareListener implements View.OnClickListener {

    final PlaceFragment fragment;

    private final Dialog dialog;

    FacebookShareListener(final PlaceFragment placeFragment, final Dialog shareDialog) {
        this.fragment = placeFragment;
        this.dialog = shareDialog;
    }

    @Override
    public final void onClick(final View clickedView) {
        fragment.shareMessage = ((EditText) dialog.findViewById(R.id.dialog_share_edit_et)).getText().toString();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // The feed request takes its text from the "message" parameter.
        Bundle params = new Bundle();
        params.putString("message", fragment.shareMessage);

        AbstractActivity activity = ((AbstractActivity) fragment.activity);
        activity.showProgress(fragment.getString(R.string.loading));

        ContentFetcher contentFetcher = 
                new ContentFetcher(fragment.facebook);
        // The session is checked only after the progress is shown, which is why the else branch
        // has to dismiss it.
        if (fragment.facebook.isSessionValid()) {
            contentFetcher.fetch("me/feed", 
                    params, 
                    "POST", 
                    new FeedPostCallback(this));
        } else {
            ((AbstractActivity) fragment.activity).showError(100003, "");
            ((AbstractActivity) fragment.activity).dismissProgress();
        }
    }
}
