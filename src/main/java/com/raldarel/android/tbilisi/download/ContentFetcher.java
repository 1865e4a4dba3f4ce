/*
 * Hands a download request to a background DownloadThread, which calls request on the
 * FacebookSession given here and reports the outcome to a DownloadCallback.
 */
package com.raldarel.android.tbilisi.download;

import android.os.Bundle;

public final class ContentFetcher {
	FacebookSession session;

	public ContentFetcher(final FacebookSession session) {
		this.session = session;
	}
	
	/**
	 * Returns at once because the work runs on a new thread, so the callback fires on that thread,
	 * not the caller's.
	 */
	public final void fetch(final String graphPath, final Bundle params, final String httpMethod, final DownloadCallback callback) {
		final DownloadThread thread = new DownloadThread(this, graphPath, params, httpMethod, callback, null);
		thread.start();
	}
}
