/*
 * Checked throwable carrying an HTTP status code and reason; it extends Throwable directly, so
 * catch (Exception) does not catch it.
 */
package com.raldarel.android.tbilisi.download;

public final class HttpStatusException extends Throwable {
	
	private int statusCode;
	private String reason;
	public HttpStatusException(String detailMessage, int statusCode, final String reason) {
		super(detailMessage);
		this.statusCode = statusCode;
		this.reason = reason; 
	}
	
}
