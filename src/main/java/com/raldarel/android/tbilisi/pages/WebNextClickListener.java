/*
 * Next button: moves the WebView forward in its history, but only when a forward entry exists;
 * otherwise the tap does nothing.
 */
package com.raldarel.android.tbilisi.pages;

import android.view.View;

final class WebNextClickListener implements View.OnClickListener {

    WebNextClickListener(WebActivity activity) {
        this.activity = activity;
    }

    final WebActivity activity;

    @Override public final void onClick(View view) {
        if (activity.webView.canGoForward()) {
            activity.webView.goForward();
        }
    }
}
