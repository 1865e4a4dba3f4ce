/*
 * Fetches review changes for one place, named by the "extras.place.id" intent extra, for the
 * signed-in or guest account, and applies them to the reviews table through the content provider.
 * Removed reviews are deleted by ID and the rest are upserted with update-then-insert. Completion,
 * with or without error extras, is signalled by a "get.reviews.changes.service.finish" broadcast,
 * an action distinct from the "action.service.finish" the other services here send.
 */
package com.raldarel.android.tbilisi.services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.raldarel.android.tbilisi.data.TbilisiContentProvider;
import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.ApiClient;
import com.raldarel.android.tbilisi.utils.AccountUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetReviewsChangesService extends AbstractService {

	public GetReviewsChangesService() {
		super("GetCategoriesChanges");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		super.onHandleIntent(intent);

		Context context = this.getApplicationContext();
		
		String email = "";
		
		if (AccountUtils.isGuest(context))
			email = AppConstants.GUEST_EMAIL;
		else
			email = AccountUtils.getEmail(getApplicationContext());
		
		String device = AccountUtils.getDeviceId(context);
		String language = AccountUtils.getLanguage(context);
		
		// Without the extra, the place ID defaults to -1, and that value is still formatted into
		// the URL as "-1".
		long placeId = intent.getLongExtra("extras.place.id", -1);
		
		// The path values are email, place ID, device ID and language in that order, for example
		// "GetReviewsChanges/<email>,42,d,en".
		String url = AccountUtils.getServerUrl(context) +
				"GetReviewsChanges/" + 
				String.format("%s,%s,%s,%s", email, placeId, device, language);
		
		try {

			JSONObject dataJsonObj = ApiClient.getJson(url);
			errorCode = dataJsonObj.getInt("ErrorCode");
			errorMessage =  dataJsonObj.getString("ErrorMessage");
			
			if (errorCode == 0) {
				
				ContentValues values = new ContentValues();

				// Unlike the places response, the items here sit one level deeper, under
				// Reviews.Items.
				JSONObject reviewsJsonObj = dataJsonObj.getJSONObject("Reviews");
				
				JSONArray itemsJsonArray = reviewsJsonObj.getJSONArray("Items");

				for (int i = 0; i < itemsJsonArray.length(); i++) {
					
					// The single ContentValues is cleared for each item, so a removed review's _id
					// never reaches a later write.
					values.clear();
					JSONObject itemJsonObj = itemsJsonArray.getJSONObject(i);
					
					long id = itemJsonObj.getLong("ID");
					values.put("_id", id);
					
					int status = itemJsonObj.getInt("Status");
					// Status 1 marks a removed review
					if (status == 1) {
						
						getContentResolver().delete(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews"), 
								"reviews._id = " + values.getAsString("_id"), null);
						continue;
					}
					
					String author = itemJsonObj.getString("Author");
					values.put("reviews_author", author);
					
					String content = itemJsonObj.getString("Content");
					values.put("reviews_content", content);
					
					// Takes the 13-digit timestamp out of the "/Date(...)/" value
					String createDateStr = itemJsonObj.getString("CreateDate");
					// A CreateDate shorter than 19 characters throws here, and the outer catch
					// ends the sync while earlier items stay written.
					long createDate = Long.parseLong(createDateStr.substring(6, 19));
					values.put("reviews_create_date", createDate);
					
					String reviewPlaceId = itemJsonObj.getString("PlaceID");
					values.put("reviews_place_id", reviewPlaceId);
					
					String reviewLanguage = itemJsonObj.getString("Language");
					values.put("reviews_language", reviewLanguage);
					
					String rating = itemJsonObj.getString("Rating");
					values.put("reviews_rating", rating);
					
					// The same Status field read as an int above is stored here as text; only
					// non-removed values reach this point.
					String statusText = itemJsonObj.getString("Status");
					values.put("reviews_status", statusText);
					
					String title = itemJsonObj.getString("Title");
					values.put("reviews_title", title);

					// Zero updated rows means this review ID is not stored yet, so the same
					// values, _id included, are inserted.
					if (getContentResolver().update(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews"), values,
							"reviews._id = " + values.getAsString("_id"), null) == 0)
						
						 getContentResolver().insert(Uri.withAppendedPath(TbilisiContentProvider.contentUri, "reviews"), values);
				}

				resultIntent.setAction("get.reviews.changes.service.finish");
				broadcastManager.sendBroadcast(resultIntent);
				
			} else {
				
				resultIntent.setAction("get.reviews.changes.service.finish");
				resultIntent.putExtra("extras.error.code", errorCode);
				resultIntent.putExtra("extras.error.message", errorMessage);
				broadcastManager.sendBroadcast(resultIntent);
			}

		} catch (Exception e) {

			// If the failure came before ErrorCode was parsed, the extras report whatever the
			// inherited error fields held before this request.
			resultIntent.setAction("get.reviews.changes.service.finish");
			resultIntent.putExtra("extras.error.code", errorCode);
			resultIntent.putExtra("extras.error.message", errorMessage);
			broadcastManager.sendBroadcast(resultIntent);
			
			e.printStackTrace();
		}
	}
}
