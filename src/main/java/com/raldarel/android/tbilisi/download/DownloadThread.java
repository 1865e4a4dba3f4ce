/*
 * Runs one request off the calling thread and turns its outcome into exactly one DownloadCallback
 * call. The request goes through the owning ContentFetcher's session, and any IOException becomes
 * a callback instead of being thrown.
 */
package com.raldarel.android.tbilisi.download;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

final class DownloadThread extends Thread {
    final ContentFetcher fetcher;
    private final String graphPath;
    private final Bundle params;
    private final String httpMethod;
    private final DownloadCallback callback;
    private final Object parent;

    DownloadThread(final ContentFetcher fetcher,
			final String graphPath,
			final Bundle params,
			final String httpMethod,
			final DownloadCallback callback,
			final Object parent) {
		this.fetcher = fetcher;
		this.graphPath = graphPath;
		this.params = params;
		this.httpMethod = httpMethod;
		this.callback = callback;
		// The parent argument is not stored; the field is always null.
		this.parent = null;
	}

	@Override
	public final void run() {
		// onSuccess runs only if request returned without throwing.
		try {
			fetcher.session.request(graphPath, params, httpMethod);
			callback.onSuccess();
		} catch (FileNotFoundException e) {
			callback.onNotFound();
		} catch (MalformedURLException e) {
			callback.onBadUrl();
		} catch (IOException e) {
			callback.onIoError();
		}
	}
}
