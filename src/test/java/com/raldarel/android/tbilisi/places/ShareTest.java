/*
 * Drives the place screen's share button from start to finish under Robolectric. Before each test,
 * openPlace starts a local social service, copies its settings into the system properties, inserts
 * one place through the content provider, and walks from the home list to the directory to that
 * place's screen. The share dialog is a list: Facebook and Twitter come first, then any app that
 * takes a plain-text send. Picking a service opens an edit dialog prefilled with the place's text,
 * which clickDialogShare replaces and submits. Results are checked against the service's recorded
 * feed and statuses, or against the message of the latest alert dialog.
 */
package com.raldarel.android.tbilisi.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.TestSupport;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.twitter.PrepareRequestTokenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import socialservice.SocialService;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Expected text of both the edit dialog and the sent intent: title, address, phone, web, email
     * and a map link built from the inserted latitude and longitude. The leading space is part of
     * the expected value.
     */
    private static final String SHARE_TEXT = " Fabrika\n8 Egnate Ninoshvili St\nPhone: +995 32 202 03 99\n"
            + "Web: http://fabrika.example\nEmail: info@fabrika.example\n"
            + "Location: http://maps.google.com/maps?q=41.7093,44.8027";
    /**
     * Typed over the prefilled text, so the feed and status checks can tell a user-edited post
     * from the default text.
     */
    private static final String TYPED = "Cheese khinkali at Fabrika - go hungry!";

    /**
     * Created in openPlace and stopped in stopService, so each test talks to its own instance.
     */
    private SocialService service;
    private PlaceActivity place;
    /**
     * Row id from the insert, compared later with the id the Twitter sign-in hands back to the
     * place screen.
     */
    private long placeId;

    /** Starts the stand-in, points the settings at it, and opens a place from home through the directory. */
    @Before
    public void openPlace() throws Exception {
        service = SocialService.start();
        // Copied before any activity is created.
        System.getProperties().putAll(service.settings());
        ContentValues values = new ContentValues();
        values.put("places_title", "Fabrika");
        values.put("places_adress", "8 Egnate Ninoshvili St");
        values.put("places_description", "A hostel and cafes in a former sewing factory.");
        values.put("places_phone_number", "+995 32 202 03 99");
        values.put("places_web_page", "http://fabrika.example");
        values.put("places_email", "info@fabrika.example");
        values.put("places_latitude", 41.7093);
        values.put("places_longitude", 44.8027);
        values.put("places_status", 0);
        TestSupport.skipFirstRun();
        MainActivity main = TestSupport.startApp();
        // The provider's insert returns a URI ending in the new row id, which is parsed to keep
        // placeId.
        placeId = Long.parseLong(main.getContentResolver().insert(
                Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), values).getLastPathSegment());
        ListView home = (ListView) main.findViewById(R.id.main_category_lv);
        // The third row from the end of the home list starts PlacesActivity, which is then built
        // from that started intent.
        home.performItemClick(null, home.getAdapter().getCount() - 3, 0);
        PlacesActivity directory = Robolectric.buildActivity(PlacesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) directory.findViewById(R.id.categories_category_lv);
        // A count of exactly one also shows that only the inserted place is listed.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 1);
        // Passes the adapter's own id for row 0, as a real click on that row would.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        place = Robolectric.buildActivity(PlaceActivity.class, shadowOf(directory).getNextStartedActivity()).setup().get();
        final TextView email = (TextView) place.findViewById(R.id.place_email_tv);
        // Waiting for the email text means the place's details are on screen before a test shares
        // them.
        TestSupport.idleUntil(() -> email.getText().length() > 0);
    }

    @After
    public void stopService() {
        service.stop();
    }

    @Test
    public void shareDialogListsFacebookTwitterThenAppsAndSendsTheText() throws Exception {
        // Registers one app for a default-category text/plain ACTION_SEND, so the share list gets
        // exactly one app row after the two services.
        ResolveInfo notes = new ResolveInfo();
        notes.nonLocalizedLabel = "Notes";
        notes.activityInfo = new ActivityInfo();
        notes.activityInfo.name = "notes.SendActivity";
        notes.activityInfo.packageName = "notes";
        notes.activityInfo.applicationInfo = new ApplicationInfo();
        notes.activityInfo.applicationInfo.packageName = "notes";
        shadowOf(place.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
                .addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), notes);

        ListView share = openShareDialog();
        // Rows 0 and 1 are plain TextViews. The app row uses a layout with its own title view, so
        // it is read through li_share_title_tv.
        assertEquals(3, share.getAdapter().getCount());
        assertEquals("Facebook", ((TextView) share.getAdapter().getView(0, null, share)).getText().toString());
        assertEquals("Twitter", ((TextView) share.getAdapter().getView(1, null, share)).getText().toString());
        View row = share.getAdapter().getView(2, null, share);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.li_share_title_tv)).getText().toString());

        // Clicking the app row starts a send intent aimed at that activity, carrying the place's
        // text rather than anything typed.
        share.performItemClick(row, 2, 0);
        Intent sent = shadowOf(place).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("notes.SendActivity", sent.getComponent().getClassName());
        assertEquals(SHARE_TEXT, sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void facebookSignsInThenPostsToTheFeed() throws Exception {
        openShareDialog().performItemClick(null, 0, 0);
        WebView login = (WebView) content(ShadowDialog.getLatestDialog());
        // redirectOf loads the login page's URL from the local service and returns its Location
        // header. Handing that to the WebView client finishes the sign-in with no browser
        // involved.
        String redirect = redirectOf(shadowOf(login).getLastLoadedUrl());
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, redirect);
        // A successful sign-in stores a non-empty token and an expiry later than now. Each goes in
        // its own preferences file, under a key equal to the file name.
        assertFalse(place.getSharedPreferences("prefs.facebook.access.token", 0)
                .getString("prefs.facebook.access.token", "").isEmpty());
        assertTrue(place.getSharedPreferences("prefs.facebook.access.expires", 0)
                .getLong("prefs.facebook.access.expires", -1) > System.currentTimeMillis());

        clickDialogShare();
        TestSupport.idleUntil(() -> "Finished!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Finished!", ShadowToast.getTextOfLatestToast());
        // The feed keeps posts in order, so index 0 is the first post.
        assertEquals(TYPED, service.getFeed().get(0));

        // With the stored token the edit dialog opens at once.
        openShareDialog().performItemClick(null, 0, 0);
        clickDialogShare();
        // The feed size is what this test waits on.
        TestSupport.idleUntil(() -> service.getFeed().size() == 2);
        assertEquals(TYPED, service.getFeed().get(1));
    }

    @Test
    public void facebookErrors() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) place.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, tapping Facebook is expected to end in err_100002. The saved
        // NetworkInfo is put back afterwards so the later cases can reach the service.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        openShareDialog().performItemClick(null, 0, 0);
        assertError(R.string.err_100002);
        shadowOf(connectivity).setActiveNetworkInfo(network);

        // The user turns the login down.
        openShareDialog().performItemClick(null, 0, 0);
        WebView login = (WebView) content(ShadowDialog.getLatestDialog());
        // The redirect given when the user declines, with error=access_denied in its query.
        shadowOf(login).getWebViewClient().shouldOverrideUrlLoading(login, "fbconnect://success?error=access_denied");
        assertError(R.string.err_100004);

        // An expiry of 1 ms after the epoch lies in the past. Sharing with this token is expected
        // to fail with err_100003.
        storeFacebookToken("stale", 1L);
        openShareDialog().performItemClick(null, 0, 0);
        clickDialogShare();
        assertError(R.string.err_100003);

        // A token the service never granted.
        storeFacebookToken("forged", 0L);
        openShareDialog().performItemClick(null, 0, 0);
        clickDialogShare();
        assertError(R.string.err_100005);
        assertTrue(service.getFeed().isEmpty());
    }

    @Test
    public void twitterSignsInThenPosts() throws Exception {
        openShareDialog().performItemClick(null, 1, 0);
        clickDialogShare();
        // With no stored token, Share makes the place start PrepareRequestTokenActivity, which the
        // test then builds from that intent.
        ActivityController<PrepareRequestTokenActivity> prepare = Robolectric.buildActivity(
                PrepareRequestTokenActivity.class, shadowOf(place).getNextStartedActivity()).setup();
        // Waits until that activity starts its authorize page. peek leaves the intent queued for
        // the next line to take.
        TestSupport.idleUntil(() -> shadowOf(prepare.get()).peekNextStartedActivity() != null);
        String authorize = shadowOf(prepare.get()).getNextStartedActivity().getDataString();
        // The service's redirect is delivered as a new VIEW intent, the way a browser returning to
        // the app would deliver it. After that, the typed status reaches the service.
        prepare.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirectOf(authorize))));
        TestSupport.idleUntil(() -> service.getStatuses().size() == 1);
        assertEquals(TYPED, service.getStatuses().get(0));
        // Sign-in also leaves an oauth_token in the default shared preferences. The activity then
        // starts the place again with the original id in extras.place.id.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(place).getString("oauth_token", "").isEmpty());
        assertEquals(placeId, shadowOf(prepare.get()).getNextStartedActivity().getLongExtra("extras.place.id", -1));

        // With a valid token Share posts through TwitterShareThread.
        openShareDialog().performItemClick(null, 1, 0);
        clickDialogShare();
        TestSupport.idleUntil(() -> service.getStatuses().size() == 2);
        assertEquals(TYPED, service.getStatuses().get(1));

        openShareDialog().performItemClick(null, 1, 0);
        // The service is stopped after the edit dialog opens but before Share is tapped, so the
        // post cannot connect and err_100006 is expected.
        service.stop();
        clickDialogShare();
        assertError(R.string.err_100006);
    }

    /**
     * Callers click rows by position: 0 for Facebook, 1 for Twitter, and 2 onward for apps.
     */
    private ListView openShareDialog() {
        place.findViewById(R.id.place_share_b).performClick();
        return (ListView) content(ShadowDialog.getLatestDialog());
    }

    /** The edit dialog offers the place's text; the user types over it and taps Share. */
    private void clickDialogShare() {
        EditText message = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_edit_et);
        // Also checks that the edit dialog starts with the place's text every time.
        assertEquals(SHARE_TEXT, message.getText().toString());
        message.setText(TYPED);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_edit_share_b).performClick();
    }

    /**
     * Writes into the same two preference files that sign-in fills, so a test can start from a
     * chosen token and expiry. commit writes at once, before the share button is tapped.
     */
    private void storeFacebookToken(String token, long expires) {
        place.getSharedPreferences("prefs.facebook.access.token", 0).edit().putString("prefs.facebook.access.token", token).commit();
        place.getSharedPreferences("prefs.facebook.access.expires", 0).edit().putLong("prefs.facebook.access.expires", expires).commit();
    }

    /** The error dialog shows the message; it is closed for the next one. */
    private void assertError(int message) throws Exception {
        final String expected = place.getString(message);
        // A ProgressDialog is itself an AlertDialog, so it is skipped in case it is the latest
        // dialog while a request runs.
        TestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(expected, shadowOf(dialog).getMessage().toString());
        // Dismissing makes isShowing false, so the next assertError waits for a new dialog instead
        // of matching this one.
        dialog.dismiss();
    }

    private static View content(Dialog dialog) {
        // The first child of the dialog's content frame, which is the ListView, the WebView or the
        // edit layout, depending on the caller.
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Plays the browser: follows the page and returns where it redirects. */
    private static String redirectOf(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read. The Location
        // is returned without being visited.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        return connection.getHeaderField("Location");
    }
}
