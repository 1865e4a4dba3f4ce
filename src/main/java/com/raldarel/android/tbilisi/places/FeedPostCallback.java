/*
 * Receives the outcome of the feed POST that FacebookShareListener started and tells the user.
 * Success shows a short toast. An IO failure, a not-found response and a bad URL all show error
 * 100005. Every path dismisses the progress indicator that FacebookShareListener showed. The
 * callbacks come on the DownloadThread, so each one does its work on the UI thread.
 */
package com.raldarel.android.tbilisi.places;

import android.widget.Toast;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.download.DownloadCallback;

/**
 * A {@link DownloadCallback} implementation that reports the result
 * of posting to the Facebook feed.
 * 
 */
final class FeedPostCallback implements DownloadCallback {

    /**
     * A {@link FacebookShareListener}.
     */
    final FacebookShareListener listener;

    /**
     * Creates a callback to use after the post request is done.
     * 
     * @param shareListener
     *          A {@link FacebookShareListener} to get access to {@link PlaceFragment}.
     */
    FeedPostCallback(final FacebookShareListener shareListener) {
        // The listener is kept only for its fragment reference, which is how the callback reaches
        // the activity.
        this.listener = shareListener;
    }

    /**
     * Shows a toast and hides the progress.
     */
    @Override
    public final void onSuccess() {
        listener.fragment.activity.runOnUiThread(new Runnable() { public void run() {
        // The toast uses getActivity() as its context, while the progress is hidden through the
        // fragment's activity field.
        Toast.makeText(listener.fragment.getActivity(), "Finished!", Toast.LENGTH_SHORT).show();
        ((AbstractActivity) listener.fragment.activity).dismissProgress();
        } });
    }

    /**
     * Hides the progress and shows the error.
     */
    @Override
    public final void onIoError() {
        listener.fragment.activity.runOnUiThread(new Runnable() { public void run() {
        ((AbstractActivity) listener.fragment.activity).dismissProgress();
        ((AbstractActivity) listener.fragment.activity).showError(100005, "");
        } });
    }

    /**
     * Hides the progress and shows the error.
     */
    @Override
    public final void onNotFound() {
        listener.fragment.activity.runOnUiThread(new Runnable() { public void run() {
        ((AbstractActivity) listener.fragment.activity).dismissProgress();
        ((AbstractActivity) listener.fragment.activity).showError(100005, "");
        } });
    }

    /**
     * Hides the progress and shows the error.
     */
    @Override
    public final void onBadUrl() {
        listener.fragment.activity.runOnUiThread(new Runnable() { public void run() {
        ((AbstractActivity) listener.fragment.activity).dismissProgress();
        ((AbstractActivity) listener.fragment.activity).showError(100005, "");
        } });
    }
}
