/*
 * Gives the touched view focus on press or release if it lacks focus. It returns false, so the
 * WebView still handles the touch itself for scrolling, zooming and links.
 */
package com.raldarel.android.tbilisi.pages;

import android.view.MotionEvent;
import android.view.View;

final class WebTouchListener implements View.OnTouchListener {

    WebTouchListener(WebActivity activity) {
        this.activity = activity;
    }

    final WebActivity activity;

    @Override public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!view.hasFocus()) {
                    view.requestFocus();
                }
                break;
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}
