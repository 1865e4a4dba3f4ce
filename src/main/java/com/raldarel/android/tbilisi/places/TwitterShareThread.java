/*
 * Background thread that posts the fragment's share message to Twitter, with credentials read from
 * the default shared preferences. Success only hides the progress. Any exception sends message
 * 100006 to the fragment's loaderHandler, hides the progress and prints the stack trace.
 */
package com.raldarel.android.tbilisi.places;

import android.os.Message;
import android.preference.PreferenceManager;

import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.twitter.TwitterAuth;

/**
 * A {@link Thread} implementation that share a message on Twitter.
 */
final class TwitterShareThread extends Thread {

    /**
     * A {@link TwitterShareListener}.
     */
    final TwitterShareListener listener;

    /**
     * Creates a {@link Thread} implementation with {@link TwitterShareListener} external data.
     * 
     * @param shareListener
     *          A twitter share listener to get a message to post. 
     */
    TwitterShareThread(final TwitterShareListener shareListener) {
        super();
        this.listener = shareListener;
    }

    /**
     * Posts a tweet.
     */
    @Override
    public final void run() {
        try {
            // Both inputs are read from the fragment when run starts, so the message sent is the
            // one current at that moment.
            TwitterAuth.postTweet(
                            PreferenceManager.getDefaultSharedPreferences(listener.fragment.activity), 
                            listener.fragment.shareMessage);
            ((AbstractActivity) listener.fragment.activity).dismissProgress();
        } catch (Exception e) {
            // This code runs off the UI thread, so the error is passed to loaderHandler, which
            // shows it on the looper it was created with.
            Message message = new Message();
            message.what = 100006;
            listener.fragment.loaderHandler.sendMessage(message);
            ((AbstractActivity) listener.fragment.activity).dismissProgress();
            e.printStackTrace();
        }
    }
}
