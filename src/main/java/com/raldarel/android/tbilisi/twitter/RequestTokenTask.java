/*
 * Gets a Twitter request token for PrepareRequestTokenActivity off the UI thread and opens the
 * authorize URL in the browser. Twitter then calls back with x-oauthflow-twitter://callback,
 * which reaches the activity's onNewIntent.
 */
package com.raldarel.android.tbilisi.twitter;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

final class RequestTokenTask extends AsyncTask<Void, Void, Void> {

    private final PrepareRequestTokenActivity activity;
    private final OAuthConsumer consumer;
    private final OAuthProvider provider;

    RequestTokenTask(PrepareRequestTokenActivity activity, OAuthConsumer consumer, OAuthProvider provider) {
        this.activity = activity;
        this.consumer = consumer;
        this.provider = provider;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            String url = provider.retrieveRequestToken(consumer, "x-oauthflow-twitter://callback");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_FROM_BACKGROUND);
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(activity.logTag, "OAuth - Request Token Retrieval Error", e);
        }
        return null;
    }
}
