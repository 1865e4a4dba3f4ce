/*
 * Wraps twitter4j calls that use the OAuth token and secret stored under oauth_token and
 * oauth_token_secret. postTweet publishes a status, and isTokenValid checks whether the stored
 * pair still works by making an account-settings request. Each call builds a fresh client with the
 * same consumer credentials.
 */
package com.raldarel.android.tbilisi.twitter;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.StrictMode;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.http.AccessToken;

public final class TwitterAuth {

    /**
     * Throws TwitterException when the status update fails, so callers such as AccessTokenTask
     * must catch it.
     */
    public static void postTweet(SharedPreferences prefs, String txtMsg) throws TwitterException {
        String tokenKey = prefs.getString("oauth_token", "");
        String tokenSecret = prefs.getString("oauth_token_secret", "");
        AccessToken token = new AccessToken(tokenKey, tokenSecret);
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(token);

        twitter.updateStatus(txtMsg);
    }

    public static boolean isTokenValid(SharedPreferences prefs) {

        // Above Gingerbread the thread policy is opened with permitAll, so the network request
        // below is not rejected when this runs on the main thread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = (new StrictMode.ThreadPolicy.Builder()).permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }


        boolean isValid = false;
        String tokenKey = prefs.getString("oauth_token", "");
        String tokenSecret = prefs.getString("oauth_token_secret", "");
        if (tokenKey.length() == 0) {
            return false; // none stored yet, and twitter4j's AccessToken throws on an empty one
        }
        AccessToken token = new AccessToken(tokenKey, tokenSecret);
        Twitter twitter = new TwitterFactory().getInstance();
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        twitter.setOAuthAccessToken(token);

        try {
            // Any successful response counts as valid, and a TwitterException of any kind, network
            // failures included, yields false. Other exceptions propagate.
            twitter.getAccountSettings();
            isValid = true;
        }catch(TwitterException e){
            isValid = false;
        }

    return isValid;
    }
}
