/*
 * Pulls the changed places for the signed-in account from the server, or for the guest email when
 * nobody is signed in, and mirrors each item into the provider's places, places_categories,
 * places_images and reviews tables. Items flagged removed are deleted. Every other item has its
 * categories and images replaced wholesale, its reviews upserted by ID, and its place row upserted
 * last. Image files are fetched through the inherited downloadImage while rows are written. Each
 * run ends with one "action.service.finish" broadcast, which carries error extras unless the
 * server returned ErrorCode 0 and every item was applied.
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

public class GetPlacesChangesService extends AbstractService {

	public GetPlacesChangesService() {
		super("GetPlacesChangesService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The parent handler runs first; resultIntent and broadcastManager used below are
		// inherited and are not created in this method.
		super.onHandleIntent(intent);
		String url = "";
		Context context = getApplicationContext();
		
		// The URL ends in three comma-separated path values: email, device ID and language. A
		// guest sends the fixed guest email, so a guest on device d with language en ends in
		// "GetPlacesChanges/<guest email>,d,en".
		if (AccountUtils.isGuest(context))
			url = AccountUtils.getServerUrl(context) + String.format("GetPlacesChanges/%s,%s,%s", AppConstants.GUEST_EMAIL, AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		else
			url = AccountUtils.getServerUrl(context) + String.format("GetPlacesChanges/%s,%s,%s", AccountUtils.getEmail(getApplicationContext()), AccountUtils.getDeviceId(context), AccountUtils.getLanguage(context));
		
		try {
			
			JSONObject dataJsonObj = ApiClient.getJson(url);
			// getInt and getString throw if either key is absent, which sends control to the catch
			// block before any row is touched.
			errorCode = dataJsonObj.getInt("ErrorCode");
			errorMessage =  dataJsonObj.getString("ErrorMessage");
			
			if (errorCode == 0) {
				
				// Four ContentValues are allocated once and cleared before each row, so no key
				// from a previous item or child row can leak into the next write.
				ContentValues values = new ContentValues();
				ContentValues valuesCategories = new ContentValues();
				ContentValues valuesImages = new ContentValues();
				ContentValues valuesReviews = new ContentValues();
				
				JSONArray itemsJsonArray = dataJsonObj.getJSONArray("Items");

				for (int i = 0; i < itemsJsonArray.length(); i++) {
					
					values.clear();
					JSONObject itemJsonObj = itemsJsonArray.getJSONObject(i);
					
					// The server ID becomes the local _id, and every delete, update and child row
					// for this item is keyed on it.
					long id = itemJsonObj.getLong("ID");
					values.put("_id", id);
					
					// Status 1 marks a removed place
					if (itemJsonObj.getInt("Status") == 1) {
						getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"),
								"places._id = " + values.getAsString("_id"), null);
						continue;
					}
					
					
					String adress = itemJsonObj.getString("Address");
					values.put("places_adress", adress);
					
					//Категории места
					JSONArray categoriesJsonArray = itemJsonObj.getJSONArray("CategoriesIDs");
					// Categories are replaced, not merged: all links for the place are deleted
					// first, then one row is inserted per ID in CategoriesIDs, so an empty array
					// leaves the place with no categories.
					getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_categories"), 
							"places_categories_place_id = " + values.getAsString("_id"), null);
					for (int j = 0; j < categoriesJsonArray.length(); j++) {
						
						valuesCategories.clear();
						valuesCategories.put("places_categories_category_id", categoriesJsonArray.getString(j));
						valuesCategories.put("places_categories_place_id", itemJsonObj.getString("ID"));
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_categories"), valuesCategories);
					}
					
					//Координаты
					JSONObject coordinatesJsonObj = itemJsonObj.getJSONObject("Coordinates");
					values.put("places_latitude", coordinatesJsonObj.getDouble("Latitude"));
					values.put("places_longitude", coordinatesJsonObj.getDouble("Longitude"));
					
					
					//Остальные данные
					String description = itemJsonObj.getString("Description");
					values.put("places_description", description);
					
					String email = itemJsonObj.getString("Email");
					values.put("places_email", email);
					
					//Изображения
					JSONArray imagesJsonArray = itemJsonObj.getJSONArray("Images");
					
					if (imagesJsonArray.length() > 0)
						values.put("places_has_images", 0);
					
					// As with categories, the place's stored images are removed before the array
					// is re-inserted, so an image dropped on the server also disappears locally.
					getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_images"), 
							"places_images_place_id = " + values.getAsString("_id"), null);
					
					for (int j = 0; j < imagesJsonArray.length(); j++) {
						
						valuesImages.clear();
						
						JSONObject imageJsonObj = imagesJsonArray.getJSONObject(j);
						
						String imageUrl = imageJsonObj.getString("Url");
						
						
						// The download result only chooses the log line; the image row below is
						// inserted whether or not the file was fetched.
						if (downloadImage(imageUrl, true))
							
							Log.e("GetPlacesChangesService Sucessfully downloaded image", imageUrl);
						
						else
							
							Log.e("GetPlacesChangesService Failded downloaded image", imageUrl);
						
						
						valuesImages.put("places_images_url", imageUrl);
						valuesImages.put("places_images_order_number", imageJsonObj.getInt("OrderNumber"));
						valuesImages.put("places_images_place_id", itemJsonObj.getString("ID"));
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places_images"), valuesImages);
					}
					
					
					String phone = itemJsonObj.getString("PhoneNumber");
					values.put("places_phone_number", phone);
					
					//Рейтинг
					JSONObject reviewsJsonObj = itemJsonObj.getJSONObject("Reviews");
					
					// Count is stored as the server's string and is not checked against the number
					// of review items that follow.
					values.put("places_reviews_count", reviewsJsonObj.getString("Count"));
					
					//Обзоры
					JSONArray reviewsItemsJsonArray = reviewsJsonObj.getJSONArray("Items");
					
					// Reviews are upserted one by one by their own ID and, unlike categories and
					// images, are never cleared first, so a review missing from this payload stays
					// in the table.
					for (int j = 0; j < reviewsItemsJsonArray.length(); j++) {
						
						valuesReviews.clear();
						JSONObject reviewsJsonInsertObj = reviewsItemsJsonArray.getJSONObject(j);
						
						valuesReviews.put("_id", reviewsJsonInsertObj.getLong("ID"));
						valuesReviews.put("reviews_author", reviewsJsonInsertObj.getString("Author"));
						valuesReviews.put("reviews_content", reviewsJsonInsertObj.getString("Content"));
						
						// Takes the 13-digit timestamp out of the "/Date(...)/" value
						String createDateStr = reviewsJsonInsertObj.getString("CreateDate");
						// For example "/Date(1400000000000)/" skips the six characters of "/Date("
						// and keeps indices 6 to 18. A value shorter than 19 characters throws
						// StringIndexOutOfBoundsException, and the outer catch ends the whole
						// sync.
						long createDate = Long.parseLong(createDateStr.substring(6, 19));
						
						valuesReviews.put("reviews_create_date", createDate);
						valuesReviews.put("reviews_language", reviewsJsonInsertObj.getString("Language"));
						valuesReviews.put("reviews_place_id", itemJsonObj.getString("ID"));
						valuesReviews.put("reviews_rating", reviewsJsonInsertObj.getString("Rating"));
						valuesReviews.put("reviews_status", reviewsJsonInsertObj.getString("Status"));
						valuesReviews.put("reviews_title", reviewsJsonInsertObj.getString("Title"));
						
						// update returns the number of rows changed; zero means the review is new,
						// so the same values, _id included, are inserted.
						if (getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews"), valuesReviews,
								"reviews._id = " + valuesReviews.getAsString("_id"), null) == 0)
							
							getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews"), valuesReviews);
					}
					
					String ratingStr = reviewsJsonObj.getString("Rating");
					values.put("places_rating", ratingStr);
					
					//Статус
					String status = itemJsonObj.getString("Status");
					values.put("places_status", status);
					
					String title = itemJsonObj.getString("Title");
					values.put("places_title", title);
					
					String webPage = itemJsonObj.getString("WebPage");
					values.put("places_web_page", webPage);
					
					String workingHours = itemJsonObj.getString("WorkingHours");
					values.put("places_working_hours", workingHours);
					
					values.put("places_stayble", itemJsonObj.getString("Stayable"));
					
					// The place row is written after its categories, images and reviews, using the
					// same update-then-insert pattern. No transaction wraps the loop, so items
					// written before a later failure stay saved.
					if (getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), 
							values, "places._id = " + values.getAsString("_id"), null) == 0) {
						
						getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "places"), values);
					}
				}

				// The success broadcast carries no error extras, and receivers can tell it from a
				// failure by their absence.
				resultIntent.setAction("action.service.finish");
				broadcastManager.sendBroadcast(resultIntent);
				
			} else {
				
				// The server answered with a nonzero ErrorCode, so its code and message are passed
				// on and no rows are touched.
				resultIntent.setAction("action.service.finish");
				resultIntent.putExtra("extras.error.code", errorCode);
				resultIntent.putExtra("extras.error.message", errorMessage);
				broadcastManager.sendBroadcast(resultIntent);
				
			}

		} catch (Exception e) {
			
			// Network, JSON and provider failures all land here. If the request failed before the
			// response was parsed, the extras carry whatever the inherited error fields held
			// beforehand.
			resultIntent.setAction("action.service.finish");
			resultIntent.putExtra("extras.error.code", errorCode);
			resultIntent.putExtra("extras.error.message", errorMessage);
			broadcastManager.sendBroadcast(resultIntent);
			
			e.printStackTrace();
			
		}
	}
}
