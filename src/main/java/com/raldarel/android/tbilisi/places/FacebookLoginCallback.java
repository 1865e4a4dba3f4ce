/*
 * Handles the Facebook login result for PlaceFragment. On success it saves the session's access
 * token and expiry in private shared preferences, then opens the share dialog so sharing can
 * continue. HTTP and content errors are logged and reported as message 100004 through the
 * fragment's loaderHandler, and LoaderHandler turns that message into an error shown by the
 * activity. onComplete only writes a log line.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.raldarel.android.tbilisi.download.ContentException;
import com.raldarel.android.tbilisi.download.HttpStatusException;
import com.raldarel.android.tbilisi.download.LoadListener;

/**
 * {@link LoadListener} implementation that handles the result of the Facebook login.
 */
final class FacebookLoginCallback implements LoadListener { 

    /**
     * {@link PlaceFragment} that called this listener. 
     */
    final PlaceFragment fragment;

    /**
     * Creates listener that uses {@link PlaceFragment} data. 
     * 
     * @param placeFragment
     *          A place fragment that called a listener.
     */
    FacebookLoginCallback(final PlaceFragment placeFragment) {
        this.fragment = placeFragment;
    }

    @Override
    public final void onComplete() {
        // Only logs; nothing is stored or shown.
        Log.i("Facebook", "Cancel");
    }

    /**
     * Calls if user has been successfully logged in.
     */
    @Override
    public final void onSuccess(final Bundle values) {
        // The token and the expiry go into two separate preference files, each under a key equal
        // to its file name. Any code that reads them back must use the same pairs of names.
        SharedPreferences.Editor accessToken = fragment.activity.getSharedPreferences(
                "prefs.facebook.access.token", 
                Context.MODE_PRIVATE).edit();
        accessToken.putString("prefs.facebook.access.token", 
                fragment.facebook.getAccessToken());
        // commit writes synchronously, so the token is stored before the expiry is written and the
        // dialog opens.
        accessToken.commit();

        SharedPreferences.Editor accessExpires = fragment.activity.getSharedPreferences(
                "prefs.facebook.access.expires", 
                Context.MODE_PRIVATE).edit();
        accessExpires.putLong("prefs.facebook.access.expires", 
                fragment.facebook.getAccessExpires());
        accessExpires.commit();

        // Sharing continues only after both values are saved.
        fragment.showShareDialog();     
    }

    @Override
    public final void onHttpError(final HttpStatusException e) {
        Log.e("Facebook", e.getMessage());
        // The error goes through loaderHandler instead of being shown here. The handler runs
        // handleMessage on the looper it was created with.
        Message message = new Message();
        message.what = 100004;
        fragment.loaderHandler.sendMessage(message);
    }

    @Override
    public final void onContentError(final ContentException e) {
        Log.e("Facebook", e.getMessage());
        Message message = new Message();
        message.what = 100004;
        fragment.loaderHandler.sendMessage(message);
    }
}
