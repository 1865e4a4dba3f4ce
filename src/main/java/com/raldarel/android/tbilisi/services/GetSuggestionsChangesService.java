/*
 * Fetches changed suggestions for the signed-in account, or for the guest email when nobody is
 * signed in, and mirrors them into the suggestions table through the content provider. Each
 * removed item is deleted by ID. Every remaining item has its image fetched through the inherited
 * downloadImage and its row upserted with update-then-insert. One "action.service.finish"
 * broadcast ends every run, with error extras unless the server returned ErrorCode 0 and every
 * item was applied.
 */
package com.raldarel.android.tbilisi.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.ApiClient;
import com.raldarel.android.tbilisi.utils.AccountUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetSuggestionsChangesService extends AbstractService{
	
	public GetSuggestionsChangesService() {
		super("GetSuggestionsChanges");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		super.onHandleIntent(intent);
		String url = "";
		Context context = this.getApplicationContext();
		
		// The path values are email, device ID and language; guests send the fixed guest email
		// instead of a stored one.
		if (AccountUtils.isGuest(context))
			url = AccountUtils.getServerUrl(context) + String.format("GetSuggestionsChanges/%s,%s,%s", AppConstants.GUEST_EMAIL, AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		else
			url = AccountUtils.getServerUrl(context) + String.format("GetSuggestionsChanges/%s,%s,%s", AccountUtils.getEmail(this.getApplicationContext()), AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		
		try {
			
			JSONObject dataJsonObj = ApiClient.getJson(url);
			errorCode = dataJsonObj.getInt("ErrorCode");
			errorMessage =  dataJsonObj.getString("ErrorMessage");
			
			if (errorCode == 0) {
				
				// One ContentValues is reused and cleared at the top of each item, so a deleted
				// item's keys never reach a later write.
				ContentValues values = new ContentValues();
				JSONArray itemsJsonArray = dataJsonObj.getJSONArray("Items");

				for (int i = 0; i < itemsJsonArray.length(); i++) {
					
					JSONObject itemJsonObj = itemsJsonArray.getJSONObject(i);

					values.clear();
					long id = itemJsonObj.getLong("ID");
					values.put("_id", id);
					
					int status = itemJsonObj.getInt("Status");
					// Status 1 marks a removed suggestion
					if (status == 1) {
						getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "suggestions"),
								"suggestions._id = " + values.getAsString("_id"), null);
						continue;
					}
					
					String description = itemJsonObj.getString("Description");
					values.put("suggestions_description", description);
					
					String expires = itemJsonObj.getString("Expires");
					// Expires is stored as the raw server string, with no date parsing.
					values.put("suggestions_expires", expires);
					
					String image = itemJsonObj.getString("Image");
					// The download result is only logged; the row keeps the image URL either way.
					if (downloadImage(image, true))
						
						Log.e("GetSuggestionsChanges Sucessfully downloaded image", image);
					
					else
						
						Log.e("GetSuggestionsChanges Failded downloaded image", image);
					
					values.put("suggestions_image", image);
					
					String place = itemJsonObj.getString("PlaceID");
					values.put("suggestions_place_id", place);
					
					String title = itemJsonObj.getString("Title");
					values.put("suggestions_title", title);
					
					String statusText = itemJsonObj.getString("Status");
					values.put("suggestions_status", statusText);
					
					// Zero updated rows means the ID is new and triggers an insert. No transaction
					// wraps the loop, so suggestions already saved remain if a later item throws.
					if (getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "suggestions"),
							values, "suggestions._id = " + values.getAsString("_id"), null) == 0)
						
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "suggestions"), values);
				}
				
				resultIntent.setAction("action.service.finish");
				broadcastManager.sendBroadcast(resultIntent);
				
			} else {
				
				resultIntent.setAction("action.service.finish");
				resultIntent.putExtra("extras.error.code", errorCode);
				resultIntent.putExtra("extras.error.message", errorMessage);
				broadcastManager.sendBroadcast(resultIntent);

			}

		} catch (Exception e) {
			
			// A thrown JSON, network or provider error ends here, and the broadcast reuses
			// whatever the error fields last held.
			resultIntent.setAction("action.service.finish");
			resultIntent.putExtra("extras.error.code", errorCode);
			resultIntent.putExtra("extras.error.message", errorMessage);
			broadcastManager.sendBroadcast(resultIntent);
			
			e.printStackTrace();
			
		}
	}
}
