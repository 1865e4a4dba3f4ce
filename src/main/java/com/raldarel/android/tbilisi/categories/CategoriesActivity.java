/*
 * Shows one category level as a sectioned list of pages, subcategories and places whose parent id
 * comes from the launching intent. Three loaders (1 pages, 2 categories, 3 places) are built in
 * onCreateLoader, and their results are swapped into the matching adapters in onLoadFinished.
 * Typing in the search field and pressing the sort buttons change query or sortByDistance and then
 * call reloadLoaders, which rebuilds loaders 1 and 3 with the new selection. Tapping an item opens
 * the next screen based on which section it belongs to. The map and order-by menu items depend on
 * whether the last places load returned rows.
 */
package com.raldarel.android.tbilisi.categories;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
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
import com.raldarel.android.tbilisi.adapters.CategoriesAdapter;
import com.raldarel.android.tbilisi.adapters.PagesAdapter;
import com.raldarel.android.tbilisi.adapters.PlacesAdapter;
import com.raldarel.android.tbilisi.adapters.SectionedAdapter;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.pages.GalleryActivity;
import com.raldarel.android.tbilisi.pages.TextActivity;
import com.raldarel.android.tbilisi.pages.WebActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;

public class CategoriesActivity extends AbstractActivity implements
		LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemClickListener {
	private TextWatcher searchWatcher = new SearchTextWatcher(this);
	EditText searchInput;
	/**
	 * Empty means loaders 1 and 3 filter by parentId; any text switches them to a title GLOB match
	 * with no parent filter, so search spans all categories.
	 */
	String query = "";
	/**
	 * Comes from the intent extra, -1 if absent, and is concatenated straight into the selection
	 * strings.
	 */
	private Long parentId;
	private PlacesAdapter placesAdapter;
	/**
	 * Filled from column 0 of each places load; the map is given these ids when query is empty.
	 */
	private Long[] placeIds;
	/**
	 * Set by each places load and read in onCreateOptionsMenu to keep or remove the map and
	 * order-by items.
	 */
	private boolean hasPlaces = false;
	/**
	 * Picks the ORDER BY column for loader 3: places_distance when true, places_title when false.
	 */
	private Boolean sortByDistance = true;
	private CategoriesAdapter categoriesAdapter;
	private PagesAdapter pagesAdapter;
	private ListView listView;
	private SectionedAdapter sectionAdapter;
	private SearchFragment searchFragment;
	private SortFragment sortFragment;

	/**
	 * Acts only when the fragment's hidden state actually changes, so repeated calls do not toggle
	 * the keyboard twice. Showing fades in optionally, focuses the input and opens the keyboard;
	 * hiding clears focus and closes the keyboard.
	 */
	private void setSearchVisible(boolean visible, boolean animate) {
		FragmentManager fm = getSupportFragmentManager();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (visible) {
			if (searchFragment.isHidden()) {
				FragmentTransaction transaction = fm.beginTransaction();
				if (animate)
					transaction.setCustomAnimations(R.anim.fade_in,
							R.anim.fade_in);
				transaction.show(searchFragment);
				transaction.commitAllowingStateLoss();
				
				searchInput.requestFocus();
				// toggleSoftInput flips the keyboard state, which is why it sits inside the
				// isHidden guard.
				inputMethodManager.toggleSoftInput(0, 0);
			}
		} else {
			if (!searchFragment.isHidden()) {
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.hide(searchFragment);
				transaction.commit();
				searchInput.clearFocus();
				inputMethodManager.hideSoftInputFromWindow(
						searchInput.getWindowToken(), 0);

			}
		}
	}

	private void setSortVisible(boolean visible, boolean animate) {
		FragmentManager fm = getSupportFragmentManager();
		if (visible) {
			if (sortFragment.isHidden()) {
				FragmentTransaction transaction = fm.beginTransaction();
				if (animate)
					transaction.setCustomAnimations(R.anim.fade_in,
							R.anim.fade_in);
				transaction.show(sortFragment);
				transaction.commitAllowingStateLoss();

			}
		} else {
			if (!sortFragment.isHidden()) {
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.hide(sortFragment);
				transaction.commitAllowingStateLoss();

			}
		}
	}

	/**
	 * initLoader is used the first time and restartLoader afterwards, so onCreateLoader runs again
	 * and picks up the current query and sortByDistance. Loader 2 is never reloaded because its
	 * selection uses only parentId. Any exception is printed and swallowed.
	 */
	final void reloadLoaders() {
		try {
			if (getSupportLoaderManager().getLoader(3) == null)
				getSupportLoaderManager().initLoader(3, null, this);
			else
				getSupportLoaderManager().restartLoader(3, null, this);
			if (getSupportLoaderManager().getLoader(1) == null)
				getSupportLoaderManager().initLoader(1, null, this);
			else
				getSupportLoaderManager().restartLoader(1, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(final View v) {
		// Both sort buttons reload pages as well as places, though only the places order depends
		// on sortByDistance.
		switch (v.getId()) {
		case R.id.sort_by_distance_b:
			sortByDistance = true;
			reloadLoaders();

			break;
		case R.id.sort_by_alphabet_b:
			sortByDistance = false;
			reloadLoaders();
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		setContentView(R.layout.activity_categories);

		searchInput = (EditText) findViewById(R.id.search_fragment_et);
		searchInput.addTextChangedListener(searchWatcher);

		// Adapters must exist before the loaders start, because onLoadFinished swaps cursors into
		// them.
		categoriesAdapter = new CategoriesAdapter(this);
		pagesAdapter = new PagesAdapter(this);
		placesAdapter = new PlacesAdapter(this);

		parentId = getIntent().getLongExtra(
				"extras.parent.id", -1);

		// Each adapter is registered under the same number as the loader that fills it.
		sectionAdapter = new SectionedAdapter(this);
		sectionAdapter.addSection(1, pagesAdapter);
		sectionAdapter.addSection(2,
				categoriesAdapter);
		sectionAdapter.addSection(3, placesAdapter);

		findViewById(R.id.sort_by_distance_b).setOnClickListener(this);
		findViewById(R.id.sort_by_alphabet_b).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.categories_category_lv);

		listView.setOnItemClickListener(this);
		listView.setAdapter(sectionAdapter);
		listView.setEmptyView(getLayoutInflater().inflate(R.layout.view_empty,
				null));

		// Each initLoader call creates its loader through onCreateLoader below, using the parentId
		// read above.
		getSupportLoaderManager().initLoader(2,
				null, this);
		getSupportLoaderManager().initLoader(1,
				null, this);
		getSupportLoaderManager().initLoader(3,
				null, this);

		searchFragment = (SearchFragment) getSupportFragmentManager()
				.findFragmentById(R.id.search_f);

		sortFragment = (SortFragment) getSupportFragmentManager()
				.findFragmentById(R.id.sort_f);

		// Both panels start hidden with no animation; onRestoreInstanceState may show them again
		// later.
		setSearchVisible(false, false);
		setSortVisible(false, false);

		findViewById(R.id.sort_by_distance_b).setOnClickListener(this);
		findViewById(R.id.sort_by_alphabet_b).setOnClickListener(this);

	}

	@Override
	public Loader onCreateLoader(final int id,
			final Bundle bundle) {

		Loader loader = null;
		switch (id) {
		case 2:

			String[] projection1 = { "categories._id", "categories_title",
					"categories_image", "categories_order_number" };

			Uri categoriesUri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories");
			loader = new CursorLoader(this, categoriesUri, projection1,
					"categories_parent_id = " + parentId + " AND categories_status = 0", null, "categories_order_number");

			break;
		case 3:

			String search = "";
			// Quotes are doubled so the search text stays inside the GLOB literal
			if (query.length() > 0)
				search = " lower(places_title) GLOB '*" + query.toLowerCase().replace("'", "''") + "*' ";
			
			// places._id must stay first, because onLoadFinished reads column 0 as the place id.
			String[] projection3 = { "places._id", "places_title",
					"places_rating", "places_reviews_count", "places_distance" };

			Uri uriPlaces = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
			loader = new CursorLoader(this, uriPlaces, projection3,
					search.length() > 0 ? search
							+ " AND places_status = 0"
							: "places_categories_category_id = " + parentId + " AND places_status = 0",

							null, sortByDistance ? "places_distance" : "places_title"

					);

			break;

		case 1:

			String search2 = "";
			// Quotes are doubled so the search text stays inside the GLOB literal
			if (query.length() > 0)
				search2 = " lower(pages_title) GLOB '*" + query.toLowerCase().replace("'", "''") + "*' ";
			
			String[] projection2 = { "pages._id",
					"pages_title", "pages_order_number", "pages_type" };
			
			Uri uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages");

			String selectionString = "pages_categories_category_id = " + parentId;

			loader = new CursorLoader(this, uri, projection2,
					search2.length() > 0 ? search2
							+ " AND pages_status = 0"
							: selectionString + " AND pages_status = 0",
							null, "pages_order_number");

			break;
			
		default:
			break;
		}
		return loader;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSherlock().getMenuInflater().inflate(R.menu.categories_activity,
				menu);
		if(hasPlaces){
		// The inflated items stay.
		}else{
			menu.removeItem(R.id.menu_categories_map);
			menu.removeItem(R.id.menu_categories_order_by);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView adapter, View view, int position, long id) {
		SectionedAdapter sectionedAdapter = (SectionedAdapter) adapter
				.getAdapter();
		android.support.v4.widget.CursorAdapter rowAdapter = (android.support.v4.widget.CursorAdapter) sectionedAdapter
				.getSectionAdapter(position);
		Cursor item = (Cursor) sectionedAdapter
				.getItem(position);
		if (rowAdapter.equals(pagesAdapter)) {
			int typeIndex = item.getColumnIndex("pages_type");
			int type = item.getInt(typeIndex);
			String title = item.getString(item.getColumnIndex("pages_title"));
			setPendingTitle(title);

			switch (type) {
			case 0:
				Intent textActivity = new Intent(this, TextActivity.class);
				textActivity.putExtra("extras.page.id", id);
				startActivity(textActivity);
				break;

			case 2:
				Intent galleryActivity = new Intent(this, GalleryActivity.class);
				galleryActivity.putExtra("extras.page.id", id);
				startActivity(galleryActivity);
				break;

			case 3:
				Intent webActivity = new Intent(this, WebActivity.class);
				webActivity.putExtra("extras.page.id", id);
				startActivity(webActivity);
				break;
			}
		}
		if (rowAdapter.equals(categoriesAdapter)) {
			String title = item.getString(item.getColumnIndex("categories_title"));
			setPendingTitle(title);
			// Opens another instance of this activity with the tapped category as the new parent,
			// so one screen is stacked per level.
			Intent categories = new Intent(this, CategoriesActivity.class);
			categories.putExtra("extras.parent.id", id);
			startActivity(categories);
		}
		if (rowAdapter.equals(placesAdapter)) {
			String title = item.getString(item.getColumnIndex("places_title"));
			setPendingTitle(title);
			Intent place = new Intent(this, PlaceActivity.class);
			place.putExtra("extras.place.id", id);
			// The place screen also receives the current parent category id.
			place.putExtra("extras.parent.id", parentId);
			startActivity(place);
		}
	}

	@Override
	public void onLoadFinished(Loader loader, final Object cursor) {
		switch (loader.getId()) {
		case 1:
			if (pagesAdapter != null) {
				pagesAdapter.swapCursor((Cursor) cursor);
			}
			break;
		case 2:
			if (categoriesAdapter != null) {
				categoriesAdapter.swapCursor((Cursor) cursor);
			}
			break;
		case 3:
			if (placesAdapter != null) {
				placesAdapter.swapCursor((Cursor) cursor);
			}

			Cursor places = (Cursor) cursor;
			placeIds = new Long[places.getCount()];
			if (places != null) {
				if (places.moveToFirst()) {
					for (int i = 0; i < places.getCount(); i++) {
						placeIds[i] = places.getLong(0);
						places.moveToNext();
					}
					hasPlaces = true;
				} else {
					hasPlaces = false;
				}

				invalidateOptionsMenu();
			}
			break;

		default:
			break;
		}
		sectionAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoaderReset(Loader loader) {
		switch (loader.getId()) {
		case 1:
			if (pagesAdapter != null) {
				pagesAdapter.swapCursor(null);
			}
			break;
		case 2:
			if (categoriesAdapter != null) {
				categoriesAdapter.swapCursor(null);
			}
			break;
		case 3:
			if (placesAdapter != null) {
				placesAdapter.swapCursor(null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
		    Intent intent = new Intent(this, MainActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    startActivity(intent);
			break;
		case R.id.menu_categories_search:

			setSearchVisible(searchFragment.isHidden(), true);
			setSortVisible(false, false);
			break;
		case R.id.menu_categories_map:
			// With search text the map gets the query, matching the cross-category search in the
			// list; otherwise it gets the ids from the last places load.
			if (!TextUtils.isEmpty(query)) {
				Intent mapActivity = new Intent(this, MapViewActivity.class);
				PlaceMapFilter filter = new PlaceMapFilter();
				filter.setQuery(query);
				mapActivity.putExtra("extra.places.filter",
						filter);
				startActivity(mapActivity);
				break;
			} else {
				Intent mapActivity = new Intent(this, MapViewActivity.class);
				PlaceMapFilter filter = new PlaceMapFilter();
				filter.setPlaceIds(placeIds);
				mapActivity.putExtra("extra.places.filter",
						filter);
				startActivity(mapActivity);
				break;
			}
		case R.id.menu_categories_order_by:
			setSortVisible(sortFragment.isHidden(), true);
			setSearchVisible(false, false);
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			if (savedInstanceState.getBoolean("state.search.fragment"))
				setSearchVisible(true, false);
			if (savedInstanceState.getBoolean("state.sort.fragment"))
				setSortVisible(true, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("state.search.fragment",
				searchFragment.isVisible());
		outState.putBoolean("state.sort.fragment",
				sortFragment.isVisible());
	}
}
