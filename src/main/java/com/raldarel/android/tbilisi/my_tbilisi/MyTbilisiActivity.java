/*
 * Shows the user's staying place and bookmarked places, both read from the places table through
 * TbilisiContentProvider. Loader 1 fills the bookmark list, the map menu's place ids and
 * hasBookmarks. Loader 2 fills the staying-place header and the fields that the header's listeners
 * read back from this activity. Places picked in PlacesActivity return through onActivityResult,
 * which writes the flags the loaders filter on.
 */
package com.raldarel.android.tbilisi.my_tbilisi;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.adapters.BookmarksAdapter;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.maps.MapViewActivity;
import com.raldarel.android.tbilisi.places.PlaceActivity;
import com.raldarel.android.tbilisi.places.PlaceMapFilter;

public class MyTbilisiActivity extends AbstractActivity implements LoaderCallbacks,
		AdapterView.OnItemClickListener {

	/**
	 * Request codes 1 and 2 come from AddBookmarkListener and AddStayingPlaceListener. Any other
	 * code, or a cancelled result, only reaches the superclass. A missing result.data extra falls
	 * back to id -1 in the WHERE clause.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// In the places table a flag value of 0 marks a place, 1 clears it.
		if(resultCode == Activity.RESULT_OK && requestCode == 1){
			ContentValues values = new ContentValues();
			values.put("places_bookmark", 0);
	        Uri uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
	        getContentResolver().update(uri, values, "places._id" + " = " + String.valueOf(data.getLongExtra("result.data", -1)),null);
		}
		
		// Keeps one staying place. Every row now flagged 0 is first set to 1, with one update per
		// id, and only then is the picked row set to 0. Example: rows 3 and 7 are flagged and
		// place 5 is picked, so only 5 ends up flagged. Picking 3 again leaves 3 flagged, because
		// the clearing runs before the setting.
		if(resultCode == Activity.RESULT_OK && requestCode == 2){
			String[] projection = {"places._id",
		               "places_i_am_staying"};
			Uri uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
			Cursor c = getContentResolver().query(uri, projection, "places_i_am_staying = 0", null, null);
			ContentValues values1 = new ContentValues();
			values1.put("places_i_am_staying", 1);
			if(c.moveToFirst()){
				for(int i = 0;i<c.getCount();i++){
			        getContentResolver().update(uri, values1, "places._id" + " = " + c.getString(0),null);
					c.moveToNext();
				}
	        }
			c.close();
			ContentValues values2 = new ContentValues();
			values2.put("places_i_am_staying", 0);
	        getContentResolver().update(uri, values2, "places._id" + " = " + String.valueOf(data.getLongExtra("result.data", -1)),null);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds a list header that holds the staying-place controls and the bookmark buttons. Each
	 * button gets a listener holding this activity, and then both loaders are started.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_tbilisi);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(R.string.my_tbilisi));

		// Setup bookmarks ListView:
		bookmarksList = (ListView) findViewById(R.id.my_tbilisi_bookmarks_lv);
		final RelativeLayout listHeaderView = (RelativeLayout) getLayoutInflater().inflate(
				R.layout.activity_my_tbilisi_top, null);

		addStayingPlaceButton = (Button) listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_add_place_b);
		createStayingPlaceButton = (Button) listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_create_place_b);
		stayingTitleLayout = (LinearLayout) listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_title_ll);
		stayingTitleView = (TextView) listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_title_tv);
		stayingAddressView = (TextView) listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_adress_tv);
		stayingPlaceLayout = (RelativeLayout) listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_place_rl);

		addStayingPlaceButton.setOnClickListener(new AddStayingPlaceListener(this));

		listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_remove_b).setOnClickListener(
						new RemoveStayingPlaceListener(this));

		listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_show_on_map_b).setOnClickListener(
						new ShowStayingOnMapListener(this));

		listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_get_directions_b).setOnClickListener(
						new GetDirectionsListener(this));

		listHeaderView.findViewById(R.id.my_tbilisi_bookmarks_add_place_b).setOnClickListener(
				new AddBookmarkListener(this));

		// This id is the same view as createStayingPlaceButton, so that button's listener is set
		// here.
		listHeaderView.findViewById(R.id.my_tbilisi_i_am_staying_at_create_place_b).setOnClickListener(
						new CreateStayingPlaceListener(this));

		listHeaderView.findViewById(R.id.my_tbilisi_bookmarks_create_place_b).setOnClickListener(
						new CreateBookmarkPlaceListener(this));

		// Add the listHeaderView to the bookmarksList ListView header:
		bookmarksList.addHeaderView(listHeaderView, null, false);

		// Create a new Adapter and bind it to the bookmarksList ListView:
		bookmarksAdapter = new BookmarksAdapter(this);
		// The header is added before setAdapter, because older platform versions reject
		// addHeaderView once an adapter is set. The header is not selectable, so clicks on it
		// never reach onItemClick.
		bookmarksList.setAdapter(bookmarksAdapter);
		bookmarksList.setOnItemClickListener(this);

		// Init loaders:
		getSupportLoaderManager().initLoader(1,
				null, this);
		// The ids 1 and 2 are the ones onCreateLoader and onLoadFinished switch on. initLoader
		// reuses an existing loader with the same id rather than creating a new one.
		getSupportLoaderManager().initLoader(
				2, null, this);
	}

	/**
	 * Both loaders keep rows with places_status 0. Loader 1 adds places_bookmark = 0, and loader 2
	 * adds places_i_am_staying = 0 along with the address and coordinate columns the header needs.
	 * Any other id returns null.
	 */
	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		Loader loader = null;
		switch (id) {
		case 1:
			final String[] bookmarksProjection = { 
					"places._id",
					"places_title",
					"places_bookmark",
					"places_status"};
			loader = new CursorLoader(this, Uri.withAppendedPath(
					TbilisiContentProvider.contentUri, "places"),
					bookmarksProjection,
					"places_bookmark = 0 AND places_status = 0",
					null, null);
			break;
		case 2:
			final String[] pointsProjection = { 
					"places._id",
					"places_title",
					"places_adress",
					"places_status",
					"places_latitude",
					"places_longitude"};
			loader = new CursorLoader(this, Uri.withAppendedPath(
					TbilisiContentProvider.contentUri, "places"),
					pointsProjection,
					"places_i_am_staying = 0 AND places_status = 0",
					null, null);
			break;
		}
		return loader;
	}

	/**
	 * The map item is removed while hasBookmarks is false, which is its starting value. It appears
	 * only after loader 1 finds a bookmark and invalidateOptionsMenu rebuilds the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSherlock().getMenuInflater().inflate(R.menu.my_tbilisi_activity, menu);
		if(hasBookmarks){
			// The inflated item stays.
		}else{
			menu.removeItem(R.id.menu_my_tbilisi_map);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// The ListView's adapter wraps bookmarksAdapter together with the header. getItem
		// therefore takes the raw position, header included, and returns the bookmark cursor moved
		// to that row; id is that row's places._id.
		Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
		setPendingTitle(cursor.getString(cursor.getColumnIndex("places_title")));
		final Intent intent = new Intent(this, PlaceActivity.class);
		intent.putExtra("extras.place.id", id);
		startActivity(intent);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		Cursor cursor = (Cursor) data;
		switch (loader.getId()) {
		case 1:
			// The array is sized from the cursor count and filled from column 0 in row order. An
			// empty result leaves a zero-length array and sets hasBookmarks to false.
			placeIds = new Long[cursor.getCount()];
			if(cursor != null) {	
				if (cursor.moveToFirst()) {
			    	for(int i = 0; i < cursor.getCount(); i++){
			    		placeIds[i] = cursor.getLong(0);
			    		cursor.moveToNext();
				    }
			    	hasBookmarks = true;
				}else{
					hasBookmarks = false;
				}
				invalidateOptionsMenu();
			    if (bookmarksAdapter != null) {
			        bookmarksAdapter.swapCursor(cursor);
			    }
			}
			break;
		// Only the first matching row is used. A row hides the add and create buttons, shows the
		// place panel, and stores its id and coordinates for the listeners. No row brings the
		// buttons back and hides the panel.
		case 2:
			if(cursor != null) {	
				if (cursor.moveToFirst()) {
					addStayingPlaceButton.setVisibility(View.GONE);
					createStayingPlaceButton.setVisibility(View.GONE);
					stayingPlaceLayout.setVisibility(View.VISIBLE);
					String title = cursor.getString(cursor.getColumnIndex("places_title"));
					stayingTitleView.setText(title);
					String address = cursor.getString(cursor.getColumnIndex("places_adress"));
					selectedPlaceId  = cursor.getLong(0);
					stayingAddressView.setText(address);
					stayingTitleLayout.setOnClickListener(new OpenStayingPlaceListener(this, title));
					stayingPlaceId = cursor.getLong(0);
					stayingLatitude = cursor.getDouble(cursor.getColumnIndex("places_latitude"));
					stayingLongitude = cursor.getDouble(cursor.getColumnIndex("places_longitude"));
				} else {
					addStayingPlaceButton.setVisibility(View.VISIBLE);
					createStayingPlaceButton.setVisibility(View.VISIBLE);
					stayingPlaceLayout.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			final Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// Passes the bookmark ids gathered by loader 1 to the map as a filter.
		case R.id.menu_my_tbilisi_map:
			Intent i = new Intent(this, MapViewActivity.class);
			PlaceMapFilter mapFilter = new PlaceMapFilter();
			mapFilter.setPlaceIds(placeIds);
			i.putExtra("extra.places.filter", mapFilter);
			startActivity(i);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Set only by loader 2, and read at click time by OpenStayingPlaceListener and
	 * RemoveStayingPlaceListener.
	 */
	long selectedPlaceId;
	/**
	 * Holds the same id as selectedPlaceId and is read by ShowStayingOnMapListener. It stays null
	 * until loader 2 finds a staying place.
	 */
	Long stayingPlaceId;
	private LinearLayout stayingTitleLayout;
	private RelativeLayout stayingPlaceLayout;
	private TextView stayingAddressView;
	private Button addStayingPlaceButton;
	private Button createStayingPlaceButton;
	private TextView stayingTitleView;
	/**
	 * Stays null until loader 1 first delivers.
	 */
	private Long[] placeIds;

	/** The bookmarks cursor adapter. */
	private CursorAdapter bookmarksAdapter;

	/** The bookmarks ListView. */
	private ListView bookmarksList;
	/**
	 * Read by GetDirectionsListener, and null until loader 2 finds a staying place.
	 */
	Double stayingLatitude = null;
	Double stayingLongitude = null;
	private boolean hasBookmarks = false;
}
