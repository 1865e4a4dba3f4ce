/*
 * A Facebook session for sharing: signs in through the OAuth login dialog shown in a WebView and
 * sends Graph API requests with the token it got. The dialog and Graph URLs are the settings
 * facebook.dialog.url and facebook.graph.url (Java system properties).
 */
package com.raldarel.android.tbilisi.download;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public final class FacebookSession {

	private static final String REDIRECT_URI = "fbconnect://success";

	private final String appId;
	private String accessToken = null;
	/**
	 * When the token expires in ms since the epoch; 0 means it never does.
	 */
	private long accessExpires = 0;

	public FacebookSession(final String appId) {
		this.appId = appId;
	}

	/**
	 * Shows the login dialog. A granted login stores the token and its expiry and calls
	 * onSuccess with the redirect's values; a refused one calls onContentError, a page that
	 * fails to load onHttpError, and closing the dialog onComplete.
	 */
	public void authorize(final Activity activity, final String[] permissions, final LoadListener listener) {
		final Dialog dialog = new Dialog(activity);
		final WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URI)) {
					return false;
				}
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				Bundle values = new Bundle();
				Uri uri = Uri.parse(url.replace('#', '?'));
				for (String name : uri.getQueryParameterNames()) {
					values.putString(name, uri.getQueryParameter(name));
				}
				String token = values.getString("access_token");
				if (TextUtils.isEmpty(token)) {
					listener.onContentError(new ContentException(String.valueOf(values.getString("error"))));
				} else {
					setAccessToken(token);
					long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
					setAccessExpires(expiresIn == 0 ? 0 : System.currentTimeMillis() + expiresIn * 1000L);
					listener.onSuccess(values);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				dialog.setOnCancelListener(null);
				dialog.dismiss();
				listener.onHttpError(new HttpStatusException(description, errorCode, failingUrl));
			}
		});
		dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(android.content.DialogInterface d) {
				listener.onComplete();
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		webView.loadUrl(System.getProperty("facebook.dialog.url", "https://m.facebook.com/dialog/oauth")
				+ "?client_id=" + appId + "&redirect_uri=" + REDIRECT_URI + "&type=user_agent&display=touch&scope="
				+ TextUtils.join(",", permissions));
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	/**
	 * Sends params and the token to the Graph path with the given method and returns the answer.
	 * A path that is not there throws FileNotFoundException; any other failed answer IOException.
	 */
	public String request(final String graphPath, final Bundle params, final String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		StringBuilder query = new StringBuilder("format=json&access_token=" + URLEncoder.encode(accessToken, "UTF-8"));
		for (String key : params.keySet()) {
			query.append('&').append(key).append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		String base = System.getProperty("facebook.graph.url", "https://graph.facebook.com/") + graphPath;
		boolean post = "POST".equals(httpMethod);
		HttpURLConnection connection = (HttpURLConnection) new URL(post ? base : base + "?" + query).openConnection();
		try {
			connection.setRequestMethod(httpMethod);
			if (post) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException(graphPath);
			}
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(final String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(final long expires) {
		accessExpires = expires;
	}
}
