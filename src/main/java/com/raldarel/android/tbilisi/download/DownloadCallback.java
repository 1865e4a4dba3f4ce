/*
 * Outcomes of a DownloadThread run; exactly one is called per request.
 */
package com.raldarel.android.tbilisi.download;

public interface DownloadCallback {
	public void onSuccess();
	public void onNotFound();
	public void onBadUrl();
	public void onIoError();
}
