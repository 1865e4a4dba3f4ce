/*
 * Turns messages from the share and login helpers into error dialogs on the fragment's activity. A
 * what of 100006, sent by TwitterShareThread, shows error 100006. Any other what, such as 100004
 * from FacebookLoginCallback, shows error 100004.
 */
package com.raldarel.android.tbilisi.places;

import android.os.Handler;
import android.os.Message;

import com.raldarel.android.tbilisi.AbstractActivity;

/**
 * A handler that shows error messages for {@link PlaceFragment}.
 * 
 */
final class LoaderHandler extends Handler {

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    LoaderHandler(final PlaceFragment placeFragment) {
        // The no-argument Handler constructor binds to the looper of the thread that builds it,
        // and handleMessage runs there.
        super();
        this.fragment = placeFragment;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
            case 100006:
                super.handleMessage(msg);
                ((AbstractActivity) fragment.activity).showError(100006, "");
                break;
            default:
                super.handleMessage(msg);
                ((AbstractActivity) fragment.activity).showError(100004, "");
                break;
        }

    }
}
