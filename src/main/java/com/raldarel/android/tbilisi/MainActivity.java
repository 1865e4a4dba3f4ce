/*
 * Drives the home screen: a category list with fixed header and footer rows, and a sectioned list
 * of pages and places that replaces it while a search query is typed. Three cursor loaders feed
 * the adapters: 1 for categories, 2 for places and 3 for pages. Loaders 2 and 3 read the shared
 * searchQuery and sortByDistance fields and are rebuilt through reloadLoaders. startSync queues
 * service names in pendingServices and starts four change services, and ServiceFinishReceiver
 * moves names into finishedServices until isDownloading turns false. The search and sort fragments
 * are shown or hidden through transactions, and their visibility and the spinner state survive
 * recreation through the saved-state bundle.
 */
package com.raldarel.android.tbilisi;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.adapters.CategoriesAdapter;
import com.raldarel.android.tbilisi.adapters.PagesAdapter;
import com.raldarel.android.tbilisi.adapters.PlacesAdapter;
import com.raldarel.android.tbilisi.adapters.SectionedAdapter;
import com.raldarel.android.tbilisi.categories.CategoriesActivity;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.my_tbilisi.MyTbilisiActivity;
import com.raldarel.android.tbilisi.pages.GalleryActivity;
import com.raldarel.android.tbilisi.pages.TextActivity;
import com.raldarel.android.tbilisi.pages.WebActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;
import com.raldarel.android.tbilisi.places.PlacesActivity;
import com.raldarel.android.tbilisi.services.GetCategoriesChangesService;
import com.raldarel.android.tbilisi.services.GetPagesChangesService;
import com.raldarel.android.tbilisi.services.GetPlacesChangesService;
import com.raldarel.android.tbilisi.services.GetSuggestionsChangesService;
import com.raldarel.android.tbilisi.services.UpdatePlacesService;
import com.raldarel.android.tbilisi.suggestions.SuggestionsActivity;

import java.util.LinkedList;

public class MainActivity extends AbstractActivity implements
        LoaderManager.LoaderCallbacks, View.OnClickListener, android.widget.AdapterView.OnItemClickListener {
    ListView categoryList;
    ListView placesList;
    private CategoriesAdapter categoriesAdapter;
    private PlacesAdapter placesAdapter;
    private PagesAdapter pagesAdapter;
    private SortFragment sortFragment;
    private SearchFragment searchFragment;
    EditText searchEditText;
    /**
     * Holds pages as section 1 and places as section 2, so page rows come before place rows in
     * placesList; the results of both loaders 2 and 3 call notifyDataSetChanged on it.
     */
    private SectionedAdapter mainAdapter;

    private BroadcastReceiver serviceFinishReceiver;
    /**
     * Written by SearchTextWatcher on every edit; while it is empty, loaders 2 and 3 add no title
     * filter to their selection.
     */
    String searchQuery = "";

    private TextWatcher searchWatcher = new SearchTextWatcher(this);
    /**
     * True only after loader 2 returns at least one row for a non-empty query; onCreateOptionsMenu
     * adds or removes the order-by item according to it.
     */
    boolean orderByVisible = false;

    /**
     * Chooses the sort column for loader 2: places_distance when true, places_title when false;
     * only the two sort buttons change it.
     */
    private Boolean sortByDistance = true;
    private Boolean firstRun = false;
    /**
     * Raw lists of service name strings shared with ServiceFinishReceiver. A sync counts as
     * running while some pending name is missing from finishedServices, so these names must match
     * the broadcast extras.success.name values exactly.
     */
    LinkedList finishedServices = new LinkedList();
    LinkedList pendingServices = new LinkedList();

    /**
     * Shows the search fragment when force is true and hides it otherwise, returning early when it
     * is already in the requested state. Showing also focuses the field and toggles the soft
     * keyboard; hiding clears focus and hides the keyboard for the field's window.
     */
    private void setSearchVisible(boolean force, boolean animate) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);

        if (!force) {
            if (searchFragment.isHidden()) {
                return;
            }

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(searchFragment);
            // commitAllowingStateLoss avoids the exception a plain commit throws once the
            // activity's state has been saved.
            fragmentTransaction.commitAllowingStateLoss();

            searchEditText.clearFocus();

            inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } else {
            // The early return matters because toggleSoftInput flips the keyboard, so a second
            // show would close the keyboard the first one opened.
            if (!searchFragment.isHidden()) {
                return;
            }

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (animate) {
                // The same fade_in animation is used for both enter and exit, and it applies only
                // when the menu asks for animation.
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_in);
            }
            fragmentTransaction.show(searchFragment);
            fragmentTransaction.commitAllowingStateLoss();

            searchEditText.requestFocus();

            // A toggle rather than a show, which is why this branch must never run while the
            // fragment is already visible.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    /**
     * Follows the same show/hide and early-return rule as setSearchVisible, for the sort fragment,
     * with no focus or keyboard handling.
     */
    private void setSortVisible(boolean force, boolean animate) {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (!force) {
            if (sortFragment.isHidden()) {
                return;
            }

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.hide(sortFragment);
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            if (!sortFragment.isHidden()) {
                return;
            }

            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (animate) {
                fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_in);
            }
            fragmentTransaction.show(sortFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Creates loaders 2 and 3 on first use and restarts them afterwards, so onCreateLoader runs
     * again and rebuilds their selection and order from the current searchQuery and
     * sortByDistance.
     */
    final void reloadLoaders() {
        try {
            if (getSupportLoaderManager().getLoader(2) == null) {
                getSupportLoaderManager().initLoader(2, null, this);
            } else {
                getSupportLoaderManager().restartLoader(2, null, this);
            }
            if (getSupportLoaderManager().getLoader(3) == null) {
                getSupportLoaderManager().initLoader(3, null, this);
            } else {
                getSupportLoaderManager().restartLoader(3, null, this);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Starts a full sync, called from the refresh menu item and from the first-run Yes button. It
     * queues the names, shows the spinner, starts the four change services, and passes
     * serviceFinishReceiver to LocalBroadcastManager with a filter for action.service.finish in
     * the default category.
     */
    final void startSync() {
        // Queuing before any service starts keeps isDownloading true from the first finish
        // broadcast onward; these strings are the ones ServiceFinishReceiver compares against.
        this.pendingServices.add("GetPlacesChangesService");
        this.pendingServices.add("GetCategoriesChanges");
        this.pendingServices.add("GetSuggestionsChanges");
        this.pendingServices.add("GetPagesChanges");
        getSherlock().setProgressBarIndeterminateVisibility(true);
        startService(new Intent(this, GetPlacesChangesService.class));
        startService(new Intent(this, GetCategoriesChangesService.class));
        startService(new Intent(this, GetPagesChangesService.class));
        startService(new Intent(this, GetSuggestionsChangesService.class));
        IntentFilter intentfilter = new IntentFilter("action.service.finish");
        intentfilter.addCategory("android.intent.category.DEFAULT");
        // The receiver may still be registered from onCreate; registering it twice would deliver
        // every finish broadcast twice.
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceFinishReceiver);
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(serviceFinishReceiver, intentfilter);
    }

    /**
     * True while finishedServices lacks any pending name. For example, pending [A, B] with
     * finished [A] gives true, and after B arrives it gives false. With both lists empty,
     * containsAll is true, so the result is false.
     */
    protected final boolean isDownloading() {
        return !finishedServices.containsAll(pendingServices);
    }


    @Override
    public void onClick(View view) {

        // Each sort button stores the chosen order and reloads, so loader 2 is rebuilt with the
        // new ORDER BY column; clicks from other views are ignored.
        switch (view.getId()) {
            case R.id.sort_by_alphabet_b:
                sortByDistance = false;
                reloadLoaders();
                break;
            case R.id.sort_by_distance_b:
                sortByDistance = true;
                reloadLoaders();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_main);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle(getString(R.string.city_guide));
        actionBar.setDisplayShowHomeEnabled(false);
        searchEditText = (EditText) findViewById(R.id.search_fragment_et);
        searchEditText.addTextChangedListener(searchWatcher);
        categoryList = (ListView) findViewById(R.id.main_category_lv);
        placesList = (ListView) findViewById(R.id.main_places_lv);
        placesAdapter = new PlacesAdapter(this);
        pagesAdapter = new PagesAdapter(this);
        mainAdapter = new SectionedAdapter(this);
        mainAdapter.addSection(1, pagesAdapter);
        mainAdapter.addSection(2, placesAdapter);
        placesList.setAdapter(mainAdapter);
        placesList.setOnItemClickListener(this);
        View view = getLayoutInflater().inflate(R.layout.view_empty, null);
        placesList.setEmptyView(view);
        Log.e("date", String.valueOf(System.currentTimeMillis()));
        categoriesAdapter = new CategoriesAdapter(this);
        LinearLayout topView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_main_top, null);
        RelativeLayout suggestionsView = (RelativeLayout) getLayoutInflater().inflate(R.layout.li_suggestions, null);
        RelativeLayout myTbilisiView = (RelativeLayout) getLayoutInflater().inflate(R.layout.li_my_tbilisi, null);
        RelativeLayout directoryView = (RelativeLayout) getLayoutInflater().inflate(R.layout.li_directory, null);
        RelativeLayout aboutView = (RelativeLayout) getLayoutInflater().inflate(R.layout.li_about, null);
        // Headers and footers are added before setAdapter, which older Android versions require.
        // The final row order is: the top view, the suggestions row at position 1, the categories,
        // and then directory, myTbilisi and about as the last three rows. onItemClick relies on
        // this order.
        categoryList.addFooterView(directoryView);
        categoryList.addFooterView(myTbilisiView);
        categoryList.addFooterView(aboutView);
        // The false flag makes the top view unselectable, while the suggestions header passes true
        // and stays clickable.
        categoryList.addHeaderView(topView, null, false);
        categoryList.addHeaderView(suggestionsView, null, true);
        categoryList.setAdapter(categoriesAdapter);
        categoryList.setOnItemClickListener(this);
        serviceFinishReceiver = new ServiceFinishReceiver(this);
        IntentFilter intentfilter = new IntentFilter("action.service.finish");
        intentfilter.addCategory("android.intent.category.DEFAULT");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(serviceFinishReceiver, intentfilter);
        // A missing key reads as true, so a fresh install shows the dialog. The flag is written
        // false before the dialog appears, so the dialog shows only once even if no button is ever
        // pressed.
        SharedPreferences pref = getSharedPreferences("prefs.is.first.run", MODE_PRIVATE);
        firstRun = pref.getBoolean("prefs.is.first.run", true);
        if (firstRun) {
            SharedPreferences pref2 = getSharedPreferences("prefs.is.first.run", MODE_PRIVATE);
            SharedPreferences.Editor editor = pref2.edit();
            editor.putBoolean("prefs.is.first.run", false);
            editor.commit();
            // The dialog cannot be cancelled, so one of its buttons always runs: Yes starts a full
            // sync, and No starts UpdatePlacesService just as the else branch does.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.first_run))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes), new FirstRunSyncListener(this))
                    .setNegativeButton(getString(R.string.no), new FirstRunSkipListener(this));
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.first_run_title));
            alert.show();
        } else {
            Intent service = new Intent(this.getApplicationContext(), UpdatePlacesService.class);
            // Sets extra.without_receiver to true, unlike the UpdatePlacesService start in
            // ServiceFinishReceiver, which omits it.
            service.putExtra("extra.without_receiver", true);
            startService(service);
        }
        // Only the categories loader starts here; loaders 2 and 3 are first created by
        // reloadLoaders, after a search edit or a sort button click.
        getSupportLoaderManager().initLoader(1, null, this);

        // Both fragment references must be assigned before setSearchVisible and setSortVisible
        // below, which dereference them.
        sortFragment = ((SortFragment) getSupportFragmentManager().findFragmentById(R.id.sort_f));
        searchFragment = ((SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_f));

        // Both panels start hidden; onRestoreInstanceState, which runs later, re-shows whichever
        // panel was visible before recreation.
        setSearchVisible(false, false);
        setSortVisible(false, false);

        findViewById(R.id.sort_by_distance_b).setOnClickListener(this);
        findViewById(R.id.sort_by_alphabet_b).setOnClickListener(this);
    }

    @Override
    public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
        android.support.v4.content.Loader loader = null;
        switch (id) {
            case 1:
                String projection[] = new String[]{"categories._id", "categories_title", "categories_image", "categories_order_number"};
                // Selects only top-level categories, with parent id -1 and status 0, ordered by
                // categories_order_number.
                loader = new android.support.v4.content.CursorLoader(this, Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories"), projection, "categories_parent_id = -1 AND categories_status = 0", null, "categories_order_number");
                break;
            case 2:
                // Single quotes are doubled before the query is spliced into the GLOB pattern. For
                // example, searchQuery o'k gives the fragment AND lower(places_title) GLOB
                // '*o''k*'.
                String search = TextUtils.isEmpty(searchQuery) ? "" : " AND lower(places_title) GLOB '*" + searchQuery.toLowerCase().replace("'", "''") + "*' ";
                String fields[] = new String[]{"places._id", "places_title", "places_rating", "places_reviews_count", "places_distance"};
                loader = new android.support.v4.content.CursorLoader(this, Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), fields, "places_status = 0" + search, null, sortByDistance ? "places_distance" : "places_title");
                break;
            case 3:
                // Applies the same filter as case 2 to pages_title; pages always sort by
                // pages_order_number, whatever sortByDistance holds.
                String search2 = TextUtils.isEmpty(searchQuery) ? "" : " AND lower(pages_title) GLOB '*" + searchQuery.toLowerCase().replace("'", "''") + "*' ";
                String fields2[] = new String[]{"pages._id", "pages_title", "pages_order_number", "pages_type"};
                loader = new android.support.v4.content.CursorLoader(this, Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages"), fields2, "pages_status = 0" + search2, null, "pages_order_number");
                break;
            default:
                break;
        }

        return loader;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getSherlock().getMenuInflater().inflate(R.menu.main_activity, menu);
        if (orderByVisible) {
            // The inflated item stays.
        } else {
            menu.removeItem(R.id.menu_main_order_by);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.main_category_lv:
                // The counts come from the list's own adapter, which includes the two headers and
                // three footers. For example, 4 categories give a count of 9, so about is at 8,
                // myTbilisi at 7, directory at 6, suggestions at 1 and the categories at 2 to 5.
                int aboutPosition = ((Adapter) parent.getAdapter()).getCount() - 1;
                int myTbilisiPosition = ((Adapter) parent.getAdapter()).getCount() - 2;
                int directoryPosition = ((Adapter) parent.getAdapter()).getCount() - 3;
                if (position == aboutPosition) {
                    Intent intent = new Intent(this, AboutActivity.class);
                    startActivity(intent);
                } else if (position == myTbilisiPosition) {
                    Intent intent = new Intent(this, MyTbilisiActivity.class);
                    startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(this, SuggestionsActivity.class);
                    startActivity(intent);
                } else if (position == directoryPosition) {
                    Intent intent = new Intent(this, PlacesActivity.class);
                    startActivity(intent);
                } else {
                    // Any other position is a category row: its cursor supplies the pending title,
                    // and the row id becomes extras.parent.id for CategoriesActivity.
                    Cursor item = (Cursor) ((ListAdapter) parent.getAdapter()).getItem(position);
                    setPendingTitle(item.getString(item.getColumnIndex("categories_title")));
                    Intent intent = new Intent(this, CategoriesActivity.class);
                    intent.putExtra("extras.parent.id", id);
                    startActivity(intent);
                }
                break;
            case R.id.main_places_lv:
                SectionedAdapter sectionedAdapter = (SectionedAdapter) parent.getAdapter();
                // The owning section adapter is compared with pagesAdapter and placesAdapter by
                // equals to tell which kind of row was clicked.
                android.support.v4.widget.CursorAdapter sectionAdapter = (android.support.v4.widget.CursorAdapter) sectionedAdapter.getSectionAdapter(position);
                Cursor item = (Cursor) sectionedAdapter.getItem(position);
                if (sectionAdapter.equals(pagesAdapter)) {
                    setPendingTitle(item.getString(item.getColumnIndex("pages_title")));
                    // pages_type picks the screen: 0 opens text, 2 opens the gallery and 3 opens
                    // web; any other value starts no activity.
                    switch (item.getInt(item.getColumnIndex("pages_type"))) {
                        case 0:
                            Intent textIntent = new Intent(this, TextActivity.class);
                            textIntent.putExtra("extras.page.id", id);
                            startActivity(textIntent);
                            break;
                        case 2:
                            Intent galleryIntent = new Intent(this, GalleryActivity.class);
                            galleryIntent.putExtra("extras.page.id", id);
                            startActivity(galleryIntent);
                            break;
                        case 3:
                            Intent webIntent = new Intent(this, WebActivity.class);
                            webIntent.putExtra("extras.page.id", id);
                            startActivity(webIntent);
                            break;
                    }
                }
                // Place rows pass their row id as extras.place.id, so PlaceActivity opens the
                // place under that id.
                if (sectionAdapter.equals(placesAdapter)) {
                    setPendingTitle(item.getString(item.getColumnIndex("places_title")));
                    Intent intent = new Intent(this, PlaceActivity.class);
                    intent.putExtra("extras.place.id", id);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
        switch (loader.getId()) {
            case 1:
                if (categoriesAdapter != null) {
                    categoriesAdapter.swapCursor((Cursor) data);
                }
                break;
            case 2:
                if (placesAdapter != null) {
                    placesAdapter.swapCursor((Cursor) data);
                }
                mainAdapter.notifyDataSetChanged();
                // The order-by item appears only when a non-empty query found at least one place;
                // an empty result or an empty query hides it.
                if (((Cursor) data).getCount() > 0 && !TextUtils.isEmpty(searchQuery)) {
                    orderByVisible = true;
                } else {
                    orderByVisible = false;
                }
                // Triggers onCreateOptionsMenu again so the menu reflects the new orderByVisible
                // value.
                invalidateOptionsMenu();
                break;
            case 3:
                if (pagesAdapter != null) {
                    pagesAdapter.swapCursor((Cursor) data);
                }
                mainAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onLoaderReset(android.support.v4.content.Loader loader) {
        switch (loader.getId()) {
            case 1:
                if (categoriesAdapter != null) {
                    categoriesAdapter.swapCursor(null);
                }
                break;
            case 2:
                if (placesAdapter != null) {
                    placesAdapter.swapCursor(null);
                }
                break;
            case 3:
                if (pagesAdapter != null) {
                    pagesAdapter.swapCursor(null);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_main_search:
                setSearchVisible(searchFragment.isHidden(), true);
                setSortVisible(false, false);
                break;
            case R.id.menu_main_order_by:
                setSortVisible(sortFragment.isHidden(), true);
                setSearchVisible(false, false);
                break;
            case R.id.menu_main_refresh:
                // Refresh syncs only when a network is available; otherwise showError receives
                // code 100002 and an empty message.
                if (isNetworkAvailable()) {
                    startSync();
                } else {
                    showError(100002, "");
                }
                break;
            case R.id.menu_main_map:
                // The map receives a PlaceMapFilter that carries the current query, or an
                // unfiltered one when the query is empty.
                if (!TextUtils.isEmpty(searchQuery)) {
                    Intent intent = new Intent(this, MapViewActivity.class);
                    PlaceMapFilter filter = new PlaceMapFilter();
                    filter.setQuery(searchQuery);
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
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(serviceFinishReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("state.search.fragment")) {
                setSearchVisible(true, false);
            }
            if (savedInstanceState.getBoolean("state.sort.fragment")) {
                setSortVisible(true, false);
            }
            if (savedInstanceState.getBoolean("state.progress.bar")) {
                getSherlock().setProgressBarIndeterminateVisibility(true);
            } else {
                getSherlock().setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state.search.fragment", searchFragment.isVisible());
        outState.putBoolean("state.sort.fragment", sortFragment.isVisible());
        outState.putBoolean("state.progress.bar", isDownloading());
    }
}
