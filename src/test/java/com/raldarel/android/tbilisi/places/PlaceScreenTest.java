/*
 * Exercises the place screen: its details and the intents its buttons start, multi-line titles,
 * the parts hidden for a manually added place, the bookmark and staying toggles, navigation, the
 * map menu item, the reviews list and detail, and the add-review form. Most tests call sync, then
 * openFromDirectory, which walks from home to the directory and clicks the row with the wanted id.
 * next builds each screen and keeps its controller in lastOpened, so a test can recreate or
 * destroy the screen it opened last. content returns the fragment in the activity's content
 * container, which tells the test which page is showing. resolver, places, reviewsUri and flag
 * edit and read the provider directly.
 */
package com.raldarel.android.tbilisi.places;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.TestSupport;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.my_tbilisi.MyTbilisiActivity;
import com.raldarel.android.tbilisi.pages.GalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cityservice.CityCardService;

/** The place screen, reached from the app's start, and its reviews. */
@RunWith(RobolectricTestRunner.class)
public class PlaceScreenTest {

    private CityCardService server;
    /**
     * Controller of the screen next built last; recreate on it stands in for the system recreating
     * that screen.
     */
    private ActivityController<?> lastOpened;

    @After
    public void stopServer() {
        // Null for a test that never calls sync.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void detailsShowThePlaceAndStartItsIntents() throws Exception {
        MainActivity main = sync();
        ContentValues noDescription = new ContentValues();
        noDescription.putNull("places_description");
        // Place 2's description is cleared before opening it, so its description section is
        // hidden.
        resolver().update(places(), noDescription, "places._id = 2", null);
        PlaceActivity museum = openFromDirectory(main, 2);
        assertEquals(View.GONE, museum.findViewById(R.id.place_description_ll).getVisibility());
        // The title is split over lines, each starting with a space.
        assertEquals(" Georgian National", text(museum, R.id.place_title_tv));
        assertEquals(" Museum of History", text(museum, R.id.place_title2_tv));
        assertEquals("3 Shota Rustaveli Avenue", text(museum, R.id.place_adress_tv));
        museum.findViewById(R.id.place_number_b).performClick();
        assertStarted(museum, Intent.ACTION_DIAL, "tel:+995 32 299 80 22");
        museum.findViewById(R.id.place_web_b).performClick();
        assertStarted(museum, Intent.ACTION_VIEW, "http://museum.example.ge/");
        museum.findViewById(R.id.place_mail_b).performClick();
        // The mail intent carries its address as the first entry of the EXTRA_EMAIL array.
        assertEquals("info@museum.example.ge", assertStarted(museum, Intent.ACTION_SEND, null).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Narikala: no phone, mail or web; 7 reviews rated 4.4 on average; a long description; 2 images.
        PlaceActivity narikala = openFromDirectory(main, 1);
        // For each of the three contact buttons: no click handling and a background alpha below
        // 255.
        for (int row : new int[] {R.id.place_number_b, R.id.place_mail_b, R.id.place_web_b}) {
            View view = narikala.findViewById(row);
            assertFalse(view.isClickable() || view.hasOnClickListeners());
            assertTrue(view.getBackground().getAlpha() < 255);
        }
        assertEquals("7 reviews", text(narikala, R.id.place_rating_count_tv));
        // The bar reads exactly 4 for the 4.4 average.
        assertEquals(4f, ((RatingBar) narikala.findViewById(R.id.place_rating_rb)).getRating(), 0f);
        final ImageView image = (ImageView) narikala.findViewById(R.id.place_place_iv);
        // The image loads asynchronously; clicking it starts the gallery for place 1.
        TestSupport.idleUntil(() -> image.getDrawable() != null);
        assertNotNull("first image", image.getDrawable());
        image.performClick();
        Intent gallery = shadowOf(narikala).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1L, gallery.getLongExtra("extras.place.id", -1));
        // Clicking the description row replaces the content with the description fragment.
        narikala.findViewById(R.id.place_description_ll).performClick();
        TestSupport.idle();
        assertTrue(content(narikala) instanceof DescriptionFragment);
        // Recreated by the system, the screen shows the description again.
        narikala = (PlaceActivity) lastOpened.recreate().get();
        // Recreated, the screen shows the full description text, over 120 characters.
        assertTrue(text(narikala, R.id.fragment_description_tv).length() > 120);
    }

    @Test
    public void manuallyAddedPlaceHidesTheReviewParts() throws Exception {
        ContentValues values = new ContentValues();
        // A long title and three flags set to 0: manually added, staying and status.
        values.put("places_title", "Guest house of the old Sololaki quarter near Freedom Square");
        values.put("places_manually_added", 0);
        values.put("places_i_am_staying", 0);
        values.put("places_status", 0);
        resolver().insert(places(), values);
        TestSupport.skipFirstRun();
        MainActivity main = TestSupport.startApp();
        ListView home = (ListView) main.findViewById(R.id.main_category_lv);
        // No sync here: the place is reached through My Tbilisi's staying panel, since it is
        // flagged as staying.
        home.performItemClick(null, home.getAdapter().getCount() - 2, 0);
        final MyTbilisiActivity myTbilisi = next(main, MyTbilisiActivity.class);
        TestSupport.idleUntil(() -> text(myTbilisi, R.id.my_tbilisi_i_am_staying_at_title_tv).length() > 0);
        myTbilisi.findViewById(R.id.my_tbilisi_i_am_staying_at_title_ll).performClick();
        PlaceActivity place = loaded(next(myTbilisi, PlaceActivity.class));
        // A title this long splits over three lines.
        assertEquals(" Guest house of the", text(place, R.id.place_title_tv));
        assertEquals(" old Sololaki quarter", text(place, R.id.place_title2_tv));
        assertEquals(" near Freedom Square", text(place, R.id.place_title3_tv));
        // Each review part and the description section are GONE for this place.
        for (int part : new int[] {R.id.place_add_review_b, R.id.place_rating_rb, R.id.place_rating_count_tv,
                R.id.place_reviews_header_tv, R.id.place_description_ll}) {
            assertEquals(View.GONE, place.findViewById(part).getVisibility());
        }
    }

    @Test
    public void togglesWriteBookmarkAndTheOneStayingPlace() throws Exception {
        MainActivity main = sync();
        ContentValues staying = new ContentValues();
        staying.put("places_i_am_staying", 0);
        // Place 2 is made the staying place first, so toggling place 6 can be seen to move the
        // flag.
        resolver().update(places(), staying, "places._id = ?", new String[] {"2"});
        PlaceActivity hotel = openFromDirectory(main, 6);
        hotel.findViewById(R.id.place_bookmark_b).performClick();
        // The bookmark flag alternates on each click: 0 (set), then 1.
        assertEquals(0, flag(6, "places_bookmark"));
        hotel.findViewById(R.id.place_bookmark_b).performClick();
        assertEquals(1, flag(6, "places_bookmark"));
        hotel.findViewById(R.id.place_i_am_staying_b).performClick();
        // Setting place 6 as staying clears place 2, so only one place holds the flag.
        assertEquals(0, flag(6, "places_i_am_staying"));
        assertEquals(1, flag(2, "places_i_am_staying"));
        hotel.findViewById(R.id.place_i_am_staying_b).performClick();
        assertEquals(1, flag(6, "places_i_am_staying"));

        PlaceActivity museum = openFromDirectory(main, 2);
        // The museum's staying button cannot be clicked.
        assertFalse(museum.findViewById(R.id.place_i_am_staying_b).isClickable());
    }

    @Test
    public void navigateStartsDirectionsOnlyWithALocationFix() throws Exception {
        MainActivity main = sync();
        final PlaceActivity place = openFromDirectory(main, 6);
        place.findViewById(R.id.place_navigate_b).performClick();
        // A 300 ms wait plus an idle gives the click time to act before checking that nothing was
        // started without a fix.
        Thread.sleep(300);
        TestSupport.idle();
        assertNull(shadowOf(place).getNextStartedActivity());

        // A fresh fix with only its time set.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) place.getSystemService(Activity.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        place.findViewById(R.id.place_navigate_b).performClick();
        // peek rather than get, so the wait leaves the intent for assertStarted to take and check.
        TestSupport.idleUntil(() -> shadowOf(place).peekNextStartedActivity() != null);
        // Unlike My Tbilisi's directions, this URL has a destination and no start point.
        assertStarted(place, Intent.ACTION_VIEW, "http://maps.google.com/maps?f=d&daddr=41.689,44.81");
    }

    @Test
    public void mapItemOpensTheMapForThePlace() throws Exception {
        MainActivity main = sync();
        PlaceActivity place = openFromDirectory(main, 6);
        shadowOf(place).clickMenuItem(R.id.menu_place_map);
        Intent map = shadowOf(place).getNextStartedActivity();
        assertEquals(MapViewActivity.class.getName(), map.getComponent().getClassName());
        // The filter holds the single place id 6.
        assertEquals(Long.valueOf(6), ((PlaceMapFilter) map.getSerializableExtra(MapViewActivity.EXTRA_PLACES_FILTER)).getPlaceId());
    }

    @Test
    public void reviewsShowTheNewestFiveThenAllAndADetail() throws Exception {
        MainActivity main = sync();
        // The two oldest reviews are dropped here; the full list brings them back from the server.
        resolver().delete(reviewsUri(), "reviews._id IN (1, 2)", null);
        PlaceActivity place = openFromDirectory(main, 1);
        final ListView list = reviews(place);
        // Header, the five newest reviews and a footer make 7 entries.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 7);
        // The header, the five newest reviews (ids 7 to 3), the footer.
        assertEquals(7L, list.getItemIdAtPosition(1));
        assertEquals(3L, list.getItemIdAtPosition(5));
        // The header row is not enabled.
        assertFalse(list.getAdapter().isEnabled(0));
        // Position 1 with id 7 opens the detail fragment for the newest review.
        list.performItemClick(null, 1, 7);
        TestSupport.idle();
        assertTrue(content(place) instanceof ReviewDetailFragment);
        assertEquals("Must see", text(place, R.id.review_detail_title_tv));
        assertEquals("Eka", text(place, R.id.review_detail_author_tv));
        assertEquals("2014-07-01", text(place, R.id.review_detail_date_tv));
        assertEquals(5f, ((RatingBar) place.findViewById(R.id.review_detail_rating_rb)).getRating(), 0f);
        assertEquals("The first place to visit.", text(place, R.id.review_detail_content_tv));

        place.getSupportFragmentManager().popBackStackImmediate();
        final ListView again = reviews(place);
        TestSupport.idleUntil(() -> again.getAdapter().getCount() == 7);
        // A reset of the place's loader leaves its reviews.
        content(place).getLoaderManager().destroyLoader(1);
        assertEquals(7, again.getAdapter().getCount());
        // Position 6 with id -1 is the footer; it opens the full reviews list.
        again.performItemClick(null, 6, -1);
        TestSupport.idle();
        assertTrue(content(place) instanceof ReviewsListFragment);
        // The server has removed the oldest review.
        TestSupport.removeOnServer(server, "Reviews", 0);
        // Only the reviews-changes service starts; it runs here.
        assertEquals("[GetReviewsChangesService]", TestSupport.runStartedServices().toString());
        final ListView all = ((ReviewsListFragment) content(place)).getListView();
        // Six reviews after the server's removal, the locally deleted ones restored, and review 1
        // gone from the local table.
        TestSupport.idleUntil(() -> all.getAdapter().getCount() == 6);
        assertEquals(6, all.getAdapter().getCount());
        assertEquals(0, resolver().query(reviewsUri(), null, "reviews._id = 1", null, null).getCount());
    }

    @Test
    public void addReviewPostsTheFormAndShowsRefusalsAndErrors() throws Exception {
        MainActivity main = sync();
        PlaceActivity place = openFromDirectory(main, 4);
        // Empty content is still posted: the add-review service runs, the progress closes and the
        // refusal alert shows over the form.
        Dialog progress = post(place, "");
        assertEquals("[AddReviewService]", TestSupport.runStartedServices().toString());
        assertFalse(progress.isShowing());
        assertEquals("The review has no text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(content(place) instanceof AddReviewFragment);

        // Left after the refusal, that form no longer answers: here its screen is gone too.
        place.getSupportFragmentManager().popBackStackImmediate();
        // The refused screen is taken through pause, stop and destroy before a fresh one opens.
        lastOpened.pause().stop().destroy();
        place = openFromDirectory(main, 4);
        // With the server stopped, posting ends in the err_100003 alert.
        server.stop();
        post(place, "Quiet rooms and a garden.");
        TestSupport.runStartedServices();
        assertEquals(place.getString(R.string.err_100003), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        server = TestSupport.startServer();
        place.getSupportFragmentManager().popBackStackImmediate();
        openForm(place);
        // Recreated by the system, the form posts for its place.
        place = (PlaceActivity) lastOpened.recreate().get();
        send(place, "Quiet rooms and a garden.");
        // The add then the reviews-changes service run, and the screen returns to the place
        // fragment.
        assertEquals("[AddReviewService, GetReviewsChangesService]", TestSupport.runStartedServices().toString());
        assertTrue(content(place) instanceof PlaceFragment);
        final ListView list = reviews(place);
        // Three entries, with the new review at row 1.
        TestSupport.idleUntil(() -> list.getAdapter().getCount() == 3);
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("Good coffee", ((TextView) newest.findViewById(R.id.li_reviews_title_tv)).getText().toString());
        Cursor review = resolver().query(reviewsUri(), new String[] {"reviews_author", "reviews_rating", "reviews_content"},
                "reviews_place_id = 4 AND reviews_title = ?", new String[] {"Good coffee"}, null);
        assertTrue(review.moveToFirst());
        // Author, rating and content are checked as one joined string: "name rating content".
        assertEquals("Levan 4 Quiet rooms and a garden.", review.getString(0) + " " + review.getInt(1) + " " + review.getString(2));
    }

    /** Opens the review form, fills it with the given content and posts it: the progress shows. */
    private static Dialog post(PlaceActivity place, String content) {
        openForm(place);
        return send(place, content);
    }

    private static void openForm(PlaceActivity place) {
        place.findViewById(R.id.place_add_review_b).performClick();
        TestSupport.idle();
    }

    private static Dialog send(PlaceActivity place, String content) {
        ((RatingBar) place.findViewById(R.id.post_review_rb)).setRating(4);
        ((EditText) place.findViewById(R.id.post_review_title_et)).setText("Good coffee");
        ((EditText) place.findViewById(R.id.post_review_name_et)).setText("Levan");
        ((EditText) place.findViewById(R.id.post_review_content_et)).setText(content);
        place.findViewById(R.id.post_review_post_b).performClick();
        // A ProgressDialog must be showing right after the post click.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof android.app.ProgressDialog && progress.isShowing());
        return progress;
    }

    private MainActivity sync() throws Exception {
        server = TestSupport.startServer();
        return TestSupport.startSyncedApp();
    }

    /** Home, Directory, then the place's row. */
    private PlaceActivity openFromDirectory(MainActivity main, long placeId) throws Exception {
        ListView home = (ListView) main.findViewById(R.id.main_category_lv);
        // The third row from the end of the home list opens the directory.
        home.performItemClick(null, home.getAdapter().getCount() - 3, 0);
        PlacesActivity directory = next(main, PlacesActivity.class);
        final ListView list = (ListView) directory.findViewById(R.id.categories_category_lv);
        TestSupport.idleUntil(() -> list.getAdapter().getCount() > 0);
        // Clicks the row with the wanted id; if no row matches, nothing starts and next fails on
        // the missing intent.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getItemIdAtPosition(i) == placeId) {
                list.performItemClick(null, i, placeId);
            }
        }
        return loaded(next(directory, PlaceActivity.class));
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        // Asserts the target, takes the activity through setup, and remembers the controller in
        // lastOpened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        lastOpened = controller;
        return controller.get();
    }

    private static PlaceActivity loaded(final PlaceActivity place) throws Exception {
        // Waits for the title text, which shows once the place has loaded.
        TestSupport.idleUntil(() -> text(place, R.id.place_title_tv).length() > 0);
        return place;
    }

    private static Fragment content(PlaceActivity place) {
        // The fragment in the root content container shows which page the screen is on.
        return place.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The place's list: its header holds the details, its rows the reviews. */
    private static ListView reviews(PlaceActivity place) {
        View root = content(place).getView();
        // The root is either the list itself or a group whose first child is the list.
        return (ListView) (root instanceof ListView ? root : ((ViewGroup) root).getChildAt(0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent assertStarted(Activity activity, String action, String data) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    private static android.content.ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static Uri reviewsUri() {
        return Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews");
    }

    private static Uri places() {
        return Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
    }

    private static int flag(long placeId, String column) {
        // Reads one int column of one place row; 0 is the set value in these tests.
        Cursor cursor = resolver().query(places(),
                new String[] {column}, "places._id = ?", new String[] {String.valueOf(placeId)}, null);
        cursor.moveToFirst();
        return cursor.getInt(0);
    }
}
