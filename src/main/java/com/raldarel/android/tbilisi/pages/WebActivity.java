/*
 * Opens a page whose pages_content column holds a URL and browses it in a WebView. The WebView has
 * JavaScript, zoom, a wide viewport, and next/previous buttons wired to its history. onCreate
 * configures the view and listeners, reads the page id and starts loader 1. onLoadFinished
 * installs WebProgressClient, which toggles the activity's progress indicator, and then loads the
 * URL. WebTouchListener, WebNextClickListener and WebPreviousClickListener all reach the
 * package-private webView field through the activity.
 */
package com.raldarel.android.tbilisi.pages;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

public class WebActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks {

    /**
     * Package-private so the touch, next and previous listeners can use it.
     */
    WebView webView;
    private Long pageId;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        webView = (WebView) findViewById(R.id.page_web_wv);
        // Honors the page's viewport width so sites lay out as on a wider screen before zooming.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.requestFocus(View.FOCUS_DOWN);
        // Regains focus on touch so key input reaches the page.
        webView.setOnTouchListener(new WebTouchListener(this));
        findViewById(R.id.page_web_next_b).setOnClickListener(new WebNextClickListener(this));
        findViewById(R.id.page_web_previous_b).setOnClickListener(new WebPreviousClickListener(this));

        Intent activityIntent = getIntent();
        pageId = activityIntent.getLongExtra("extras.page.id", -1);

        // The loader starts even if the id extra was missing and is -1.
        getSupportLoaderManager().initLoader(1, null, this);
    }

    @Override public android.support.v4.content.Loader onCreateLoader(int loaderID, Bundle args) {
        android.support.v4.content.Loader loader = null;

        switch (loaderID) {
            case 1:
                String[] projection = {"pages._id", "pages_title", "pages_content"};
                loader = new android.support.v4.content.CursorLoader(this, Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages"), projection, "pages._id = " + pageId, null, "pages_order_number");
                break;
        }

        return loader;
    }

    @Override public void onLoadFinished(android.support.v4.content.Loader loader, Object cursorObj) {

        Cursor cursor = (Cursor) cursorObj;
        switch (loader.getId()) {
            case 1:
                if (cursor.moveToFirst()) {
                    // The client is installed before loadUrl so that the first load's
                    // onPageStarted already shows progress.
                    webView.setWebViewClient(new WebProgressClient(this));
                    // Here the same column that TextActivity renders as HTML is treated as a URL.
                    webView.loadUrl(cursor.getString(cursor.getColumnIndex("pages_content")));
                }
                break;
        }
    }

    @Override public void onLoaderReset(android.support.v4.content.Loader loader) { }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                Intent upIntent = new Intent(this, MainActivity.class);
                // Clears activities stacked above an existing MainActivity rather than adding
                // another copy.
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
