/*
 * Listener for a load: completion, successful results in a Bundle, HTTP failure, or content
 * failure.
 */
package com.raldarel.android.tbilisi.download;

import android.os.Bundle;

public interface LoadListener {

	public abstract void onComplete();
	public abstract void onSuccess(Bundle results);
	public abstract void onHttpError(HttpStatusException e);
	public abstract void onContentError(ContentException e);
}
