/*
 * Toggles the activity's progress indicator around page loads. onPageStarted turns it on and
 * onPageFinished turns it off. Load errors produce no separate action.
 */
package com.raldarel.android.tbilisi.pages;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class WebProgressClient extends WebViewClient {
    final WebActivity activity;

    WebProgressClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) { }

    @Override public final void onPageFinished(WebView view, String url) {
        // Hiding progress here also covers loads that ended in an error.
        activity.setProgressVisible(false);
        super.onPageFinished(view, url);
    }

    @Override public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.setProgressVisible(true);
    }
}
