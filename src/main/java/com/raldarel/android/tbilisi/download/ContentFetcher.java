/*
 * Hands a download request to a background DownloadThread, which calls request on the
 * FacebookSession given here and reports the outcome to a DownloadCallback.
 */
package com.raldarel.android.tbilisi.download;

import android.os.Bundle;

public final class ContentFetcher {
	FacebookSession fetcher;

	public ContentFetcher(final FacebookSession fetcher) {
		this.fetcher = fetcher;
	}
	
	/**
	 * Returns at once because the work runs on a new thread, so the callback fires on that thread,
	 * not the caller's.
	 */
	public final void fetch(final String url, final Bundle params, final String path, final DownloadCallback callback) {
		final DownloadThread thread = new DownloadThread(this, url, params, path, callback, null);
		thread.start();
	}
}
