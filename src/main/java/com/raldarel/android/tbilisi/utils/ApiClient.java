/*
 * Talks JSON to the city-guide server over HTTP, and over https through SslSocketFactory.
 */
package com.raldarel.android.tbilisi.utils;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Offers only static helpers. Each call builds its own client and connection manager and shuts
 * them down before returning, so no connection or setting carries over from one request to the
 * next.
 */
public final class ApiClient {

    /**
     * GETs the URL and returns its answer as a JSON object.
     */
    public static JSONObject getJson(String url) throws IOException, JSONException {
        return execute(new HttpGet(url));
    }

    /**
     * POSTs the object as JSON to the URL and returns its answer as a JSON object.
     */
    public static JSONObject postJson(String url, JSONObject body) throws IOException, JSONException {
        HttpPost post = new HttpPost(url);
        // The body is encoded as UTF-8 bytes, and the content type set below names the same
        // charset so the server decodes it the same way.
        StringEntity entity = new StringEntity(body.toString(), "UTF-8");
        entity.setContentType("application/json; charset=utf-8");
        post.setEntity(entity);
        return execute(post);
    }

    private static JSONObject execute(HttpUriRequest request) throws IOException, JSONException {
        // The connect wait and each socket read wait are both capped at 30 000 ms. A server slower
        // than that surfaces as an IOException from execute.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", new SslSocketFactory(), 443));
        // SingleClientConnManager holds a single connection, which is enough because each client
        // made here serves exactly one request.
        DefaultHttpClient client = new DefaultHttpClient(new SingleClientConnManager(params, registry), params);
        try {
            HttpResponse response = client.execute(request);
            // The whole entity is read as UTF-8 text and must parse as a JSON object. An array or
            // a non-JSON body throws JSONException.
            return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
        } finally {
            // This runs on success and on every exception, so the connection is released even when
            // parsing fails.
            client.getConnectionManager().shutdown();
        }
    }
}
