/*
 * Hosts the suggestion pager and loads its data through two cursor loaders into static fields that
 * the package's fragment, listeners, task and adapter read directly. Loader 1 reads active
 * suggestions, stores their place ids in cursor order along with title, description and image maps
 * keyed by place id, then gives the pager its adapter. Loader 2 reads bookmarked active places
 * into bookmarkPlaceIds and placeTitles. Being static, these fields outlive any one activity
 * instance and hold whatever the last load put in them.
 */
package com.raldarel.android.tbilisi.suggestions;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.view.MenuItem;
import com.raldarel.android.tbilisi.AbstractActivity;
import com.raldarel.android.tbilisi.MainActivity;
import com.raldarel.android.tbilisi.R;
import com.raldarel.android.tbilisi.data.TbilisiContentProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class SuggestionsActivity extends AbstractActivity implements LoaderManager.LoaderCallbacks{

	ViewPager pager;

	static Map<Long, String> placeTitles = new LinkedHashMap<Long, String>();
	/**
	 * Ids of bookmarked places; BookmarkClickListener grows it and marks removals with -1.
	 */
	static Long[] bookmarkPlaceIds;
	/**
	 * Page order: index i holds the place id shown on pager page i.
	 */
	static Long[] suggestionPlaceIds; //from suggestions activity, for bookmarking
	
	/*from suggestions activity, for various things
	in suggestion fragment*/
	
	static Map<Long, String> suggestionTitles = new LinkedHashMap<Long, String>();
	static Map<Long, String> placeDescriptions = new LinkedHashMap<Long, String>();
	static Map<Long, String> placeImages = new LinkedHashMap<Long, String>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_suggestions);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(R.string.suggestions);
		pager = (ViewPager)findViewById(R.id.suggestions_vp);
		pager.setOnPageChangeListener(new SuggestionsPageListener(this));
		// Ids 1 and 2 select the suggestions and places queries in onCreateLoader and
		// onLoadFinished.
		getSupportLoaderManager().initLoader(1, null, this);
		getSupportLoaderManager().initLoader(2, null, this);
	}

	@Override
	public android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		android.support.v4.content.Loader loader = null;
		String[] projection;
		Uri uri;
		switch(id) {
		case 1:
			uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "suggestions");
			projection = new String[] {"suggestions" + "._id", "suggestions_title",
					"suggestions_description", "suggestions_expires",
					"suggestions_place_id", "suggestions_image"};
			loader = new android.support.v4.content.CursorLoader(this, uri, projection, "suggestions_status = 0", null, null);
			break;
		case 2:
			uri = Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places");
			projection = new String[] {"places._id", "places_bookmark",
					"places_status", "places_title"};
			// places_bookmark = 0 is the bookmarked state, the value BookmarkClickListener writes
			// when bookmarking.
			loader = new android.support.v4.content.CursorLoader(this, uri, projection, "places_bookmark = 0 AND places_status = 0", null, null);
			break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor result = (Cursor)data;
		switch(loader.getId()) {
		case 1:
			if(result != null) {
				// An empty result leaves suggestionPlaceIds as it was and sets no adapter. Two
				// suggestions for the same place each get a page, but the maps keep only the later
				// row's text.
				if(result.moveToFirst()) {
					suggestionPlaceIds = new Long[result.getCount()];
					for(int i=0; i<result.getCount(); i++) {
						long placeId = result.getLong(result.getColumnIndex("suggestions_place_id"));
						suggestionPlaceIds[i] = placeId;
						String placeDescription = result.getString(result.getColumnIndex("suggestions_description"));
						placeDescriptions.put(placeId, placeDescription);
						String placeImage = result.getString(result.getColumnIndex("suggestions_image"));
						placeImages.put(placeId, placeImage);
						String placeTitle = result.getString(result.getColumnIndex("suggestions_title"));
						suggestionTitles.put(placeId, placeTitle);
						result.moveToNext();
					}
					// The adapter is set only after the arrays and maps are filled, since getCount
					// and newInstance read them.
					pager.setAdapter(new SuggestionsPagerAdapter(getSupportFragmentManager()));
				}
			}
			break;
		case 2:
			if(result != null) {
				// Allocated before moveToFirst, so an empty result still gives a non-null,
				// zero-length array, which lets BookmarkStateTask stop waiting.
				bookmarkPlaceIds = new Long[result.getCount()];
				if(result.moveToFirst()) {
					for(int i=0; i<result.getCount(); i++) {
						long placeId = result.getLong(result.getColumnIndex("_id"));
						String placeTitle = result.getString(result.getColumnIndex("places_title"));
						placeTitles.put(placeId, placeTitle);
						bookmarkPlaceIds[i] = placeId;
						result.moveToNext();
					}
				}
			}
			break;
		}
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader) {}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch(item.getItemId()) {
		case android.R.id.home:
			// Returns to MainActivity and clears the activities stacked above it; the item still
			// goes on to the superclass.
			intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
