/*
 * Drives Twitter sign-in for one place. onCreate builds the Signpost consumer and provider and
 * starts RequestTokenTask. When the OAuth callback comes back as a new intent, onNewIntent hands
 * the same consumer and provider to AccessTokenTask and closes the screen. AccessTokenTask reads
 * the placeId and logTag fields.
 */
package com.raldarel.android.tbilisi.twitter;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class PrepareRequestTokenActivity extends Activity {

    private OAuthProvider provider;
    private OAuthConsumer consumer;
    final String logTag = getClass().getName();
    Long placeId;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // -1 marks a launch without a place id; the value is passed on unchanged to PlaceActivity.
        placeId = getIntent().getLongExtra("extras.place.id", -1L);
        super.onCreate(savedInstanceState);


        try {
            consumer = new oauth.signpost.basic.DefaultOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY",
                    "YOUR_TWITTER_CONSUMER_SECRET");
            // Each endpoint URL can be overridden through a system property; otherwise the
            // defaults shown are used.
            provider = new oauth.signpost.basic.DefaultOAuthProvider(System.getProperty("twitter4j.oauth.requestTokenURL", "http://api.twitter.com/oauth/request_token"),
                    System.getProperty("twitter4j.oauth.accessTokenURL", "http://api.twitter.com/oauth/access_token"),
                    System.getProperty("twitter4j.oauth.authorizationURL", "http://api.twitter.com/oauth/authorize"));
        }
        catch(Exception e) {
            Log.e(logTag, "Error creating consumer / provider", e);
        }

        Log.i(logTag, "Starting task to retrieve request token.");
        new RequestTokenTask(this, consumer, provider).execute(new Void[0]);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        Uri uri = intent.getData();
        // Only intents whose data URI has the x-oauthflow-twitter scheme are treated as the OAuth
        // callback; others are ignored.
        if(uri != null && uri.getScheme().equals("x-oauthflow-twitter")) {
            Log.i(logTag, "Callback received : " + uri);
            Log.i(logTag, "Retrieving Access Token");
            // The task receives the consumer and provider built in onCreate, so both steps of the
            // handshake share one consumer object.
            new AccessTokenTask(this, this, consumer, provider, prefs).execute(new Uri[]{uri});
            finish();
        }
    }
}
