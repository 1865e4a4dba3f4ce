/*
 * Base activity that gives subclasses an action bar, an indeterminate progress spinner, and
 * managed error and progress dialogs. Messages reach the dialogs in Bundles passed to showDialog
 * and read back in onCreateDialog. A title stored with setPendingTitle is attached to every
 * launched intent. The next activity's onCreate reads it back as its action-bar title.
 */
package com.raldarel.android.tbilisi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Window;

public class AbstractActivity extends SherlockFragmentActivity {

  private static final int DIALOG_ERROR = 100;
  private static final int DIALOG_PROGRESS = 101;
  protected ProgressDialog progressDialog = null;
  protected ActionBar actionBar;
  /**
   * Sent with every startActivity call until it is replaced; it is never cleared after use.
   */
  private String pendingTitle = "";

  public final void dismissProgress() {
    if (progressDialog != null) {
      // Removing the dialog, not just dismissing it, drops the cached instance, also after the user
      // cancelled it. The next showProgress then builds a fresh dialog with its new message, and
      // the field is nulled to match.
      removeDialog(DIALOG_PROGRESS);
      progressDialog = null;
    }
  }

  public final void showError(int code, String txt) {
    // Looks for a string resource named err_ followed by the code, so code 404 looks up err_404.
    // getIdentifier returns 0 when no such resource exists, which keeps the caller's text.
    int id = getResources().getIdentifier("err_" + code, "string", getPackageName());
    if (id > 0) {
      txt = getString(id);
    }
    Log.e(getClass().getName(), "Error: " + code + ", " + txt);
    Bundle bundle = new Bundle();
    bundle.putString("message", txt);
    // A managed dialog is built once per id, so the last error's dialog goes first; otherwise a
    // second error would show the first one's message.
    removeDialog(DIALOG_ERROR);
    showDialog(DIALOG_ERROR, bundle);
  }

  public final void showProgress(final String message) {
    Bundle bundle = new Bundle();
    bundle.putString("message", message);
    bundle.putBoolean("cancelable", true);
    showDialog(DIALOG_PROGRESS, bundle);
  }

  public final void setProgressVisible(boolean visible) {
    getSherlock().setProgressBarIndeterminateVisibility(visible);
  }

  public final void setPendingTitle(String pendingTitle) {
    this.pendingTitle = pendingTitle;
  }

  public final boolean isNetworkAvailable() {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
    // Any active network counts, whether or not it is currently connected.
    return (activeNetwork != null);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before content is set. Subclasses therefore have to call
    // super.onCreate before their own setContentView.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    actionBar = getSupportActionBar();
    actionBar.setDisplayUseLogoEnabled(true);
    getSherlock().setProgressBarIndeterminateVisibility(false);
    // The extra is written by startActivity below whenever the previous activity launched this one
    // through that method.
    if (getIntent().hasExtra("extras.action.bar.title")) {
      Bundle extras = getIntent().getExtras();
      actionBar.setTitle(extras.getString("extras.action.bar.title"));
    }
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    Dialog result = null;
    switch (id) {
      case DIALOG_ERROR:
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.error_dialog_title);
        builder.setMessage(args.getString("message"));
        builder.setNeutralButton(R.string.ok, null);
        result = builder.show();
        break;
      case DIALOG_PROGRESS:
        progressDialog = new ProgressDialog(this);
        // The managed dialog is created once per id until it is removed. These args therefore
        // apply only to the first show after creation or after dismissProgress.
        progressDialog.setCancelable(args.getBoolean("cancelable", true));
        progressDialog.setMessage(args.getString("message"));
        result = progressDialog;
        break;
      default:
        result = super.onCreateDialog(id, args);
    }
    return result;
  }

  @Override
  public void startActivity(Intent intent) {
    // Hands the title set via setPendingTitle to the next activity's action bar
    intent.putExtra("extras.action.bar.title", pendingTitle);
    super.startActivity(intent);
  }

}
