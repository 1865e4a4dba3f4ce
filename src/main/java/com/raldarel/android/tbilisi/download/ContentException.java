/*
 * Checked throwable extending Throwable directly, carrying only a message for content errors.
 */
package com.raldarel.android.tbilisi.download;

public final class ContentException extends Throwable {

	private int code = 0;
	public ContentException(String mes) {
		super(mes);
	}
}
