/*
 * Posts a review of a place to the server and answers with the local broadcast
 * receiver.add.review.service.finish. A review the server takes is fetched back with the place's
 * review changes, so it reaches the place's reviews.
 */
package com.raldarel.android.tbilisi.services;

import android.content.Context;
import android.content.Intent;

import com.raldarel.android.tbilisi.AppConstants;
import com.raldarel.android.tbilisi.utils.AccountUtils;
import com.raldarel.android.tbilisi.utils.ApiClient;

import org.json.JSONObject;

public class AddReviewService extends AbstractService {

	public AddReviewService() {
		super("AddReview");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Must run first: it gives this request a fresh resultIntent and resets errorCode and
		// errorMessage.
		super.onHandleIntent(intent);
		Context context = getApplicationContext();
		// -1 when the extra is missing; the review is still sent with it.
		long placeId = intent.getLongExtra("extras.place.id", -1);
		try {
			JSONObject review = new JSONObject();
			// A guest posts under the shared guest email.
			review.put("Email", AccountUtils.isGuest(context) ? AppConstants.GUEST_EMAIL : AccountUtils.getEmail(context));
			review.put("DeviceID", AccountUtils.getDeviceId(context));
			review.put("Language", AccountUtils.getLanguage(context));
			review.put("PlaceID", placeId);
			review.put("Rating", intent.getIntExtra("extras.review.rating", 0));
			review.put("Title", intent.getStringExtra("extras.review.title"));
			review.put("Author", intent.getStringExtra("extras.review.author"));
			review.put("Content", intent.getStringExtra("extras.review.content"));

			// POSTs the review to the server URL plus AddReview and reads ErrorCode and
			// ErrorMessage from the answer.
			JSONObject dataJsonObj = ApiClient.postJson(AccountUtils.getServerUrl(context) + "AddReview", review);
			errorCode = dataJsonObj.getInt("ErrorCode");
			errorMessage = dataJsonObj.getString("ErrorMessage");
			if (errorCode == 0) {
				startService(new Intent(context, GetReviewsChangesService.class).putExtra("extras.place.id", placeId));
			}
		} catch (Exception e) {
			// The exception is only printed; the broadcast below still goes out, carrying whatever
			// errorCode was set last.
			e.printStackTrace();
		}
		resultIntent.setAction("receiver.add.review.service.finish");
		// Error extras are added only on failure; AddReviewReceiver reads a missing code as 0 and
		// leaves the form.
		if (errorCode != 0) {
			resultIntent.putExtra("extras.error.code", errorCode);
			resultIntent.putExtra("extras.error.message", errorMessage);
		}
		broadcastManager.sendBroadcast(resultIntent);
	}
}
