/*
 * Shows a fixed HTML about page in a WebView. The action bar's home button opens the main screen
 * instead of just finishing this activity.
 */
package com.raldarel.android.tbilisi;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

public class AboutActivity extends AbstractActivity {

  private WebView webView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_text);
    actionBar.setDisplayShowHomeEnabled(true);
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setTitle(getString(R.string.about));
    webView = (WebView) findViewById(R.id.page_text_vw);
    String text = getString(R.string.about_text);
    // With no base URL, the page has no origin for relative links. The string resource is rendered
    // as UTF-8 HTML.
    webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        Intent i = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes the activities stacked above an existing MainActivity rather than
        // adding a new copy. The launch goes through AbstractActivity.startActivity, so it also
        // carries the pending title extra.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        break;
    }
    // Super still runs after home is handled, so its result is returned rather than true.
    return super.onOptionsItemSelected(item);
  }

}
