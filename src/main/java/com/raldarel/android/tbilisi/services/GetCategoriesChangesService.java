/*
 * Fetches the category changes for this user and device, applies them to the categories table,
 * then broadcasts action.service.finish. Each item with Status 1 deletes its row; any other item
 * first has its image and marker stored in the image cache, then updates its row by id, or is
 * inserted when no row matched. A server error or an exception sends the same action with the
 * error code and message.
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

public class GetCategoriesChangesService extends AbstractService {

	public GetCategoriesChangesService() {
		super("GetCategoriesChanges");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		super.onHandleIntent(intent);
		String url = "";
		Context context = this.getApplicationContext();
		
		// The path ends in the email, device id and language, comma-separated; a guest uses the
		// shared guest email.
		if (AccountUtils.isGuest(context))
			url = AccountUtils.getServerUrl(context) + String.format("GetCategoriesChanges/%s,%s,%s", AppConstants.GUEST_EMAIL, AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		else
			url = AccountUtils.getServerUrl(context) + String.format("GetCategoriesChanges/%s,%s,%s", AccountUtils.getEmail(context), AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		
		try {
			
			JSONObject dataJsonObj = ApiClient.getJson(url);
			errorCode = dataJsonObj.getInt("ErrorCode");
			errorMessage =  dataJsonObj.getString("ErrorMessage");
			
			if (errorCode == 0) {
				
				// One ContentValues serves every item and is cleared first, so no field carries
				// over from the previous item.
				ContentValues values = new ContentValues();
				JSONArray itemsJsonArray = dataJsonObj.getJSONArray("Items");

				for (int i = 0; i < itemsJsonArray.length(); i++) {
					
					JSONObject itemJsonObj = itemsJsonArray.getJSONObject(i);

					values.clear();
					long id = itemJsonObj.getLong("ID");
					// _id is put first because the delete and update below build their where
					// clause from it.
					values.put("_id", id);
					
					// Status 1 marks a removed category
					if (itemJsonObj.getInt("Status") == 1) {
						getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories"),
								"categories._id = " + values.getAsString("_id"), null);
						continue;
					}
					
					values.put("categories_title", itemJsonObj.getString("Title"));
					
					String image = itemJsonObj.getString("Image");
					// With keepCached, a stored image is not fetched again. A failed download is
					// only logged, and the row still keeps the URL.
					if (!downloadImage(image, true))
						Log.e("GetCategoriesChanges Failded downloaded image", image);
					values.put("categories_image", image);
					
					String marker = itemJsonObj.getString("Marker");
					if (!downloadImage(marker, true))
						Log.e("GetCategoriesChanges Failded downloaded image", marker);
					values.put("categories_marker", marker);
					
					values.put("categories_order_number", itemJsonObj.getInt("OrderNumber"));
					values.put("categories_parent_id", itemJsonObj.getLong("ParentID"));
					values.put("categories_status", itemJsonObj.getString("Status"));
					
					// update returns the number of rows it changed; 0 means a new category, which
					// is then inserted.
					if (getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories"),
							values, "categories._id = " + values.getAsString("_id"), null) == 0)
						
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "categories"), values);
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
			
			// errorCode is the default from super if the failure came before the server answered,
			// otherwise the server's code; rows changed for earlier items stay changed.
			resultIntent.setAction("action.service.finish");
			resultIntent.putExtra("extras.error.code", errorCode);
			resultIntent.putExtra("extras.error.message", errorMessage);
			broadcastManager.sendBroadcast(resultIntent);
			
			e.printStackTrace();
			
		}
	}
}
