/*
 * Finishes the OAuth flow off the main thread. It takes the verifier from the callback URI and
 * exchanges it for an access token, then stores the token and secret in the given preferences. It
 * then opens the place screen for the activity's place id and posts the tweet text carried in the
 * activity's launching intent. Any failure is only logged, and the task always returns null.
 */
package com.raldarel.android.tbilisi.twitter;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.raldarel.android.tbilisi.places.PlaceActivity;

public final class AccessTokenTask extends AsyncTask {
    private Context context;
    private OAuthConsumer consumer;
    private OAuthProvider provider;
    private SharedPreferences prefs;
    final PrepareRequestTokenActivity activity;

    public AccessTokenTask(PrepareRequestTokenActivity activity, Context context, OAuthConsumer consumer, OAuthProvider provider, SharedPreferences prefs) {
        this.activity = activity;
        this.context = context;
        this.consumer = consumer;
        this.provider = provider;
        this.prefs = prefs;
    }

    /**
     * params[0] must be the callback URI; an empty array throws before the try block is reached.
     */
    private Void fetchAccessToken(Uri... params) {
        Uri uri = params[0];
        String oauth_verifier = uri.getQueryParameter("oauth_verifier");

        try {
            provider.retrieveAccessToken(consumer, oauth_verifier);

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("oauth_token", consumer.getToken());
            editor.putString("oauth_token_secret", consumer.getTokenSecret());
            // commit writes synchronously, so the reads just below and TwitterAuth.postTweet,
            // which reads the same keys, see the new token.
            editor.commit();

            String token = prefs.getString("oauth_token", "");
            String secret = prefs.getString("oauth_token_secret", "");

            consumer.setTokenWithSecret(token, secret);

            Intent placeIntent = new Intent(context, PlaceActivity.class);
            placeIntent.putExtra("extras.place.id", activity.placeId);
            context.startActivity(placeIntent);

            String msg =  activity.getIntent().getExtras().getString("tweet_msg");
            try {
                TwitterAuth.postTweet(prefs, msg);
            } catch( Exception e ) {
                Log.e(activity.logTag, "OAuth - Error sending to Twitter", e);
            }

            Log.i(activity.logTag, "OAuth - Access Token Retrieved");
        } catch (Exception e) {
            Log.e(activity.logTag, "OAuth - Access Token Retrieval Error", e);
        }

        return null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The cast succeeds because PrepareRequestTokenActivity executes this task with a real
        // Uri[] array.
        return this.fetchAccessToken((Uri[]) params);
    }
}
