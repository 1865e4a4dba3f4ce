/*
 * Recomputes the distance from the device's last known location to every place with status 0 and
 * stores it in places_distance. Coordinates are read through the content provider, but updates go
 * straight to the database inside one transaction, so the places URI is notified by hand
 * afterwards. Unless the intent sets "extra.without_receiver", it broadcasts
 * "action.service.finish" naming itself, even when no location was available and nothing changed.
 */
package com.raldarel.android.tbilisi.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;

import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.data.DatabaseHelper;
import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.LocationUtils;

public class UpdatePlacesService extends AbstractService {

	public UpdatePlacesService() {
		super("UpdatePlacesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		Context context = this.getApplicationContext();
		ContentResolver contentResolver = context.getContentResolver();
		
		// A null location skips the distance pass below but still lets the finish broadcast go
		// out.
		Location location = LocationUtils.getInstance(getApplicationContext()).getLastLocation(AppConstants.LOCATION_PROVIDER);
		
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor cursor = null;
		
		try {
			
			String[] projection = {"places._id", "places_latitude", "places_longitude"};
			String selection = "places_status = 0";
			
			cursor = contentResolver.query(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), projection, selection, null, null);
			
			// moveToFirst returns false on an empty result, so no transaction is opened when there
			// are no places with status 0.
			if (cursor.moveToFirst() && location != null) {
				
				int placeIdColIndex = cursor.getColumnIndex("_id");
				int latitudeColIndex = cursor.getColumnIndex("places_latitude");
				int longitudeColIndex = cursor.getColumnIndex("places_longitude");
				
				// distanceBetween writes the distance in metres into result[0]; one array is
				// reused for every place.
				float[] result = new float[1];
				
				ContentValues values = new ContentValues();
				
				final double latitude = location.getLatitude();
				final double longitude = location.getLongitude();
				
				try {
					
					db.beginTransaction();
					
					// The loop runs getCount times from the position set by moveToFirst, advancing
					// with moveToNext at the end of each pass.
					for (int i = 0; i < cursor.getCount(); i++) {
					
						values.clear();
						
						long id = cursor.getLong(placeIdColIndex);
						double placeLatitude = cursor.getDouble(latitudeColIndex);
						double placeLongitude = cursor.getDouble(longitudeColIndex);
								
						Location.distanceBetween(latitude, longitude, placeLatitude, placeLongitude, result);
						
						values.put("places_distance", result[0]);
						
						// Writing through db bypasses the provider, so observers hear nothing
						// until the notifyChange below.
						db.update("places", values, "places._id = " + id, null);
						
						cursor.moveToNext();
					}
					
					// The changes are committed only if every update succeeded. If an update
					// throws, the catch ends the transaction without marking it successful, which
					// rolls back all the distances.
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
					
					contentResolver.notifyChange(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), null);
					
				} catch (Exception e) {
					
					db.endTransaction();
					db.close();
					e.printStackTrace();
				}
			}
			cursor.close();
			
			// Callers that set this extra to true get no broadcast.
			if (!intent.getBooleanExtra("extra.without_receiver", false)) { 
			
				resultIntent.setAction("action.service.finish");
				resultIntent.putExtra("extras.success.name", "UpdatePlacesService");
				broadcastManager.sendBroadcast(resultIntent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		dbHelper.close();
	}
}
