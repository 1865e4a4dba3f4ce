/*
 * Base of the services that talk to the city-guide server. Each request gets a fresh result
 * intent in the default category that carries the service's name as extras.success.name; the
 * subclass sets its action, adds any error and sends it through broadcastManager. errorCode
 * starts non-zero for each request, so a request that fails before the server answers is
 * reported as an error.
 */
package com.raldarel.android.tbilisi.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.raldarel.android.tbilisi.utils.images.ImageLoader;

import java.io.File;

public abstract class AbstractService extends IntentService {

	private final String name;

	protected Intent resultIntent;

	protected LocalBroadcastManager broadcastManager;

	protected int errorCode;

	protected String errorMessage;

	public AbstractService(String name) {
		super(name);
		this.name = name;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		resultIntent = newResultIntent();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		resultIntent = newResultIntent();
		errorCode = 100003;
		errorMessage = "";
	}

	private Intent newResultIntent() {
		Intent result = new Intent();
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra("extras.success.name", name);
		return result;
	}

	/**
	 * Stores the image at url where ImageLoader looks for it; with keepCached an image already
	 * stored is not fetched again.
	 */
	protected final boolean downloadImage(String url, boolean keepCached) {
		File file = ImageLoader.getCacheFile(this, url);
		if (keepCached && file.exists()) {
			return true;
		}
		return ImageLoader.download(url, file);
	}
}
