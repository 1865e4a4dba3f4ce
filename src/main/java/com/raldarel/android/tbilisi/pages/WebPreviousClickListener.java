/*
 * Previous button: moves the WebView back in its history, but only when a back entry exists;
 * otherwise the tap does nothing.
 */
package com.raldarel.android.tbilisi.pages;

import android.view.View;

final class WebPreviousClickListener implements View.OnClickListener {

    final WebActivity activity;

    WebPreviousClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack();
        }
    }
}
