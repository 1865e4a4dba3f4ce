/*
 * Fetches the page changes for this user and device, applies them to the pages, pages_categories
 * and pages_images tables, then broadcasts action.service.finish. An item with Status 1 deletes
 * its page row. Any other item has its category links and images replaced: the page's old rows are
 * deleted and one row is inserted per array entry, before its page row is updated by id or
 * inserted. A server error or an exception sends the same action with the error code and message.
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

public class GetPagesChangesService extends AbstractService {

	public GetPagesChangesService() {
		super("GetPagesChanges");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		super.onHandleIntent(intent);
		String url = "";
		Context context = this.getApplicationContext();
		
		// Same path form as GetCategoriesChanges: email, device id and language, comma-separated.
		if (AccountUtils.isGuest(context))
			url = AccountUtils.getServerUrl(context) + String.format("GetPagesChanges/%s,%s,%s", AppConstants.GUEST_EMAIL, AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		else
			url = AccountUtils.getServerUrl(context) + String.format("GetPagesChanges/%s,%s,%s", AccountUtils.getEmail(context), AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		
		try {
			
			JSONObject dataJsonObj = ApiClient.getJson(url);
			errorCode = dataJsonObj.getInt("ErrorCode");
			errorMessage =  dataJsonObj.getString("ErrorMessage");
			
			if (errorCode == 0) {
				
				// values, valuesCategories and valuesImages are each reused and cleared before
				// every row they build.
				ContentValues values = new ContentValues();
				ContentValues valuesCategories = new ContentValues();
				ContentValues valuesImages = new ContentValues();
				JSONArray itemsJsonArray = dataJsonObj.getJSONArray("Items");

				for (int i = 0; i < itemsJsonArray.length(); i++) {
					
					JSONObject itemJsonObj = itemsJsonArray.getJSONObject(i);

					values.clear();
					long id = itemJsonObj.getLong("ID");
					values.put("_id", id);
					
					// Status 1 marks a removed page
					if (itemJsonObj.getInt("Status") == 1) {
						// Deletes the page row by id and skips the rest of the item.
						getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages"),
								"pages._id = " + values.getAsString("_id"), null);
						continue;
					}
					
					// Categories of the page
					JSONArray categoriesJsonArray = itemJsonObj.getJSONArray("CategoriesIDs");
					// Deleting all of the page's links before inserting the new ones drops any
					// link the server no longer lists and keeps a rerun from writing duplicates.
					getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages_categories"), 
							"pages_categories_page_id = " + values.getAsString("_id"), null);
					for (int j = 0; j < categoriesJsonArray.length(); j++) {
						valuesCategories.clear();
						// Category and page ids are stored as the strings the JSON gives, such as
						// "7" and "42".
						valuesCategories.put("pages_categories_category_id", categoriesJsonArray.getString(j));
						valuesCategories.put("pages_categories_page_id", itemJsonObj.getString("ID"));
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages_categories"), valuesCategories);
					}
					
					// Images of a gallery page
					JSONArray imagesJsonArray = itemJsonObj.getJSONArray("Images");
					// The same replace-all for images: an item with an empty Images array leaves
					// the page with no images.
					getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages_images"), 
							"pages_images_page_id = " + values.getAsString("_id"), null);
					for (int j = 0; j < imagesJsonArray.length(); j++) {
						valuesImages.clear();
						JSONObject imageJsonObj = imagesJsonArray.getJSONObject(j);
						String imageUrl = imageJsonObj.getString("Url");
						// With keepCached, a cached image is not fetched again; a failed download
						// is only logged, and the URL is still stored.
						if (!downloadImage(imageUrl, true))
							Log.e("GetPagesChanges Failded downloaded image", imageUrl);
						valuesImages.put("pages_images_url", imageUrl);
						valuesImages.put("pages_images_order_number", imageJsonObj.getInt("OrderNumber"));
						valuesImages.put("pages_images_page_id", itemJsonObj.getString("ID"));
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages_images"), valuesImages);
					}
					
					values.put("pages_title", itemJsonObj.getString("Title"));
					values.put("pages_type", itemJsonObj.getInt("Type"));
					values.put("pages_content", itemJsonObj.getString("Content"));
					values.put("pages_order_number", itemJsonObj.getInt("OrderNumber"));
					values.put("pages_status", itemJsonObj.getString("Status"));
					
					// Links and images are written before this row, so an exception partway
					// through can leave them changed while the page row is not.
					if (getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages"),
							values, "pages._id = " + values.getAsString("_id"), null) == 0)
						
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "pages"), values);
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
			// otherwise the server's code; items already applied stay applied.
			resultIntent.setAction("action.service.finish");
			resultIntent.putExtra("extras.error.code", errorCode);
			resultIntent.putExtra("extras.error.message", errorMessage);
			broadcastManager.sendBroadcast(resultIntent);
			
			e.printStackTrace();
			
		}
	}
}
