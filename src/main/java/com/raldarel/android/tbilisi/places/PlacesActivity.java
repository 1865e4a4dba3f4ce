/*
 * Lists places from the content provider and lets the user narrow them by search text and order
 * them by distance or title. Typing updates query through SearchTextWatcher, and the sort buttons
 * flip sortByDistance. Both then call reloadPlaces, which restarts loader 1 so that onCreateLoader
 * rebuilds the selection and sort order from those fields. onLoadFinished swaps the cursor into
 * the adapter and records whether any rows came back, which decides the extra menu items. A tapped
 * place either goes back to a caller that asked for a result or opens PlaceActivity.
 */
package com.raldarel.android.tbilisi.places;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.SearchFragment;
import com.raldarel.android.tbilisi.SortFragment;
import com.raldarel.android.tbilisi.adapters.PlacesAdapter;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;

/**
 * An activity to navigate through places.
 * It contains a list of places and submenu items (search, order.., etc).   
 */
public class PlacesActivity extends AbstractActivity implements LoaderCallbacks<Cursor>, 
    View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * A list of places.
     */
    private ListView placesList;

    /**
     * An adapted to use with {@link #placesList}.
     */
    private PlacesAdapter placesAdapter;

    /**
     * Built at field initialisation and given this activity. It reads searchEditText and writes
     * query, so it can only run after onCreate has assigned searchEditText.
     */
    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    /**
     * A text field for typing a search query.
     */
    EditText searchEditText;

    /**
     * A fragment that contains {@link #searchEditText}.
     */
    private SearchFragment searchFragment;

    /**
     * A search query.
     */
    String query = "";

    /**
     * Whether to display "Order by" and "Map" options in the submenu.
     */
    private boolean hasResults = false;

    /**
     * A fragment with the sorting buttons.
     */
    private SortFragment sortFragment;

    /**
     * Chooses the sort column in onCreateLoader: places_distance when true, places_title when
     * false. Starts as true.
     */
    private Boolean sortByDistance = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setTitle(getString(R.string.directory));

        setContentView(R.layout.activity_categories);
        searchEditText = (EditText) findViewById(R.id.search_fragment_et);
        findViewById(R.id.sort_by_distance_b).setOnClickListener(this);
        findViewById(R.id.sort_by_alphabet_b).setOnClickListener(this);
        searchEditText.addTextChangedListener(searchWatcher);
        placesList = (ListView) findViewById(R.id.categories_category_lv);
        placesList.setOnItemClickListener(this);
        placesAdapter = new PlacesAdapter(this);
        placesList.setAdapter(placesAdapter);
        // Loader id 1 is the only id that onCreateLoader and the callbacks handle; any other id
        // gets a null loader.
        getSupportLoaderManager().initLoader(1, null, this);

        searchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_f);

        sortFragment = (SortFragment) getSupportFragmentManager()
                .findFragmentById(R.id.sort_f);

        // Both panels start hidden and unanimated. The toggles check isHidden first, so hiding an
        // already hidden panel does nothing.
        toggleSearch(false, false);
        toggleSortFragment(false, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSherlock().getMenuInflater().inflate(R.menu.places_activity, menu);
        // onLoadFinished updates hasResults and then invalidates the menu, so this method runs
        // again with the new value.
        if (hasResults) {
            // The inflated items stay.
        } else {
            menu.removeItem(R.id.menu_places_order_by);
            menu.removeItem(R.id.menu_places_map);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: // Respond to the action bar's Up/Home button

                Intent upIntent = new Intent(this, MainActivity.class);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                break;
            case R.id.menu_places_search:
                // Passing isHidden as the show flag makes the item a toggle: a hidden panel is
                // shown and a visible one is hidden. The sort panel is always closed here, so at
                // most one panel is open.
                toggleSearch(searchFragment.isHidden(), true);
                toggleSortFragment(false, false);
                break;
            case R.id.menu_places_map:
                // A non-empty query goes to the map as the filter's query; with an empty query the
                // filter is marked unfiltered instead. The chosen sort order is not passed on.
                if (!TextUtils.isEmpty(query)) {
                    Intent intent = new Intent(this, MapViewActivity.class);
                    PlaceMapFilter filter = new PlaceMapFilter();
                    filter.setQuery(query);
                    intent.putExtra("extra.places.filter", filter);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, MapViewActivity.class);
                    PlaceMapFilter filter = new PlaceMapFilter();
                    filter.setUnfiltered();
                    intent.putExtra("extra.places.filter", filter);
                    startActivity(intent);
                }
                break;
            case R.id.menu_places_order_by:
                // Same toggle pattern as search; the search panel and its keyboard are closed.
                toggleSortFragment(sortFragment.isHidden(), true);
                toggleSearch(false, false);
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Shows or hides the search panel and moves focus and the soft keyboard with it. Nothing
     * happens if the panel is already in the requested state, so repeated calls are harmless. The
     * animated flag affects only showing.
     */
    private void toggleSearch(final boolean show, final boolean animated) {
        FragmentManager fm = getSupportFragmentManager();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (show) {
            if (searchFragment.isHidden()) {
                FragmentTransaction ft = fm.beginTransaction();
                if (animated) {
                    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_in);
                }

                ft.show(searchFragment);
                ft.commitAllowingStateLoss();
                searchEditText.requestFocus();
                // toggleSoftInput flips the keyboard state rather than forcing it open. It runs
                // only right after a hidden panel has been shown.
                imm.toggleSoftInput(0, 0);
            }
        } else if (!searchFragment.isHidden()) {
            FragmentTransaction ft = fm.beginTransaction();

            ft.hide(searchFragment);
            ft.commit();
            searchEditText.clearFocus();
            // The edit text's window token tells the input manager which window's keyboard to
            // hide.
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    /**
     * Shows or hides the sort-button panel using the same checks as toggleSearch, without any
     * focus or keyboard handling.
     */
    private void toggleSortFragment(final boolean show, final boolean animated) {
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (show) {
            if (sortFragment.isHidden()) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                if (animated) {
                    ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_in);
                }

                ft.show(sortFragment);
                ft.commitAllowingStateLoss();
            }
        } else if (!sortFragment.isHidden()) {
            FragmentTransaction ft = fragmentManager.beginTransaction();

            ft.hide(sortFragment);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter's item at the clicked position is read as a cursor positioned on that row.
        // Its title is passed to setPendingTitle before either branch runs.
        PlacesAdapter adapter = (PlacesAdapter) parent.getAdapter();
        Cursor item = (Cursor) adapter.getItem(position);
        String title = item.getString(item.getColumnIndex("places_title"));
        setPendingTitle(title);

        // The incoming intent itself becomes the result, so the caller gets its own extras back
        // together with the row id under "result.data".
        Intent intent = getIntent();
        if (intent.hasExtra("extras.for.result")) {
            intent.putExtra("result.data", id);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // Without the for-result extra, the row id the list reports opens the place's detail
            // screen.
            Intent placesIntent = new Intent(this, PlaceActivity.class);
            placesIntent.putExtra("extras.place.id", id);
            startActivity(placesIntent);
        }
    }


    /**
     * Builds loader 1 from the current query, intent extras and sort flag. For example, query
     * "cafe" with no extras gives the selection "places_status = 0 AND places_manually_added = 1
     * AND lower(places_title) GLOB '*cafe*' ", ordered by places_distance.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 1:
                // Quotes are doubled so the search text stays inside the SQL string literal
                String queryText = (query.length() > 0) 
                        ? " AND lower(places_title) GLOB '*" + query.toLowerCase().replace("'", "''") + "*' " 
                        : "";
                
                // By default only manually added places are listed, and "extras.for.result"
                // removes that limit. The staying-at extra is checked last, so when both extras
                // are present its places_stayble = 1 condition wins.
                String manuallyAdded = " AND places_manually_added = 1";
                if (getIntent().hasExtra("extras.for.result")) {
                    manuallyAdded = "";
                }
                if (getIntent().hasExtra("extras.for.i.am.staying.at.result")) {
                    manuallyAdded = " AND places_stayble = 1";
                }

                String[] projection = new String[] {
                        "places._id", 
                        "places_title", 
                        "places_rating", 
                        "places_reviews_count",
                        "places_distance"
                };
                // Places are read from the "places" path under the provider's content URI.
                Uri uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
                loader = new CursorLoader(this, uri, projection, 
                        "places_status = 0" + manuallyAdded + queryText, 
                        null,
                        sortByDistance ? "places_distance" : "places_title"
                );
                break;
        }
        return loader;
    }


    /**
     * Updates places list for current query and order.
     */
    final void reloadPlaces() {
        try {
            // initLoader is used when no loader exists yet; otherwise restartLoader runs so the
            // new query and order take effect. initLoader on an existing loader would keep the old
            // query. Any exception is printed and swallowed, and the list keeps its old rows.
            if (getSupportLoaderManager().getLoader(1) == null) {
                getSupportLoaderManager().initLoader(1, null, this);
            } else {
                getSupportLoaderManager().restartLoader(1, null, this);
            }   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        switch (loader.getId()) {
            case 1:
                if (placesAdapter != null) {
                    placesAdapter.swapCursor(cursor);
                }
                
                // Any row count above zero enables the order-by and map items; an empty result
                // removes them.
                if (cursor.getCount() > 0) {
                    hasResults = true;
                } else {
                    hasResults = false;
                }
                
                // Invalidating the menu makes onCreateOptionsMenu run again with the updated
                // hasResults.
                invalidateOptionsMenu();
                break;
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case 1:
                // Giving the adapter a null cursor drops its reference to the data the loader is
                // about to release.
                if (placesAdapter != null) {
                    placesAdapter.swapCursor(null);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both sort buttons reload the list even when the order has not changed.
        switch (v.getId()) {
            case R.id.sort_by_alphabet_b:
                sortByDistance = false;
                reloadPlaces();
                break;
            case R.id.sort_by_distance_b:
                sortByDistance = true;
                reloadPlaces();
                break;
        }
    }
}
