/*
 * Sends JSON REST calls through one shared thread-safe Apache HttpClient, attaching the same
 * authorization and SDK headers to every request. Each verb method builds its request and runs it
 * through setHeaders. It then executes the request on the client from getThreadSafeClient and
 * passes the response to responseLogs before returning it. The app secret for the Authorization
 * header is read from Preferences on every request.
 */
package com.pelvonia.sdk;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

class RestClient {
	private Preferences preferences;
	/**
	 * Static, so every RestClient instance shares one client and its connection pool;
	 * getThreadSafeClient creates it lazily on first use.
	 */
	private static DefaultHttpClient client;

	protected RestClient(Context context) {
		preferences = new Preferences(context);
	}

	protected DefaultHttpClient getThreadSafeClient() {

		if (client == null) {
			// This default client is built only to borrow its params and scheme registry. The
			// local variable shadows the static field, so the explicit RestClient.client
			// assignment below is what stores the rebuilt thread-safe client.
			DefaultHttpClient client = new DefaultHttpClient();
			ClientConnectionManager mgr = client.getConnectionManager();
			HttpParams params = client.getParams();
			client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
			RestClient.client = client;
		}
		return client;
	}

	/**
	 * Returns the same object it was given, which is why the callers can cast the result back to
	 * the concrete request type.
	 */
	private HttpRequestBase setHeaders(HttpRequestBase httpMethod) {
		// The header value takes the form "Token token=" followed by the app secret from
		// Preferences.
		httpMethod.addHeader("Authorization", String.format("Token token=%s", preferences.getAppSecret()));
		httpMethod.addHeader("Accept", "application/json");
		httpMethod.addHeader("sdk_version", "2.0.6");
		httpMethod.addHeader("device_type", "android");

		return httpMethod;
	}

	protected HttpResponse get(String url) throws IOException {
		HttpGet get = (HttpGet) setHeaders(new HttpGet(url));
		HttpResponse response = getThreadSafeClient().execute(get);
		responseLogs(response);

		return response;
	}

	protected HttpResponse put(String url, String jsonObject) throws IOException {
		HttpPut put = (HttpPut) setHeaders(new HttpPut(url));
		put.setHeader("Content-type", "application/json");
		put.setEntity(new StringEntity(jsonObject, HTTP.UTF_8));
		HttpResponse response = getThreadSafeClient().execute(put);
		responseLogs(response);
		return response;
	}

	protected HttpResponse post(String url, String jsonObject) throws IOException {
		Log.d("json-->" + jsonObject);
		HttpPost post = (HttpPost) setHeaders(new HttpPost(url));
		post.setHeader("Content-type", "application/json");
		post.setEntity(new StringEntity(jsonObject, HTTP.UTF_8));
		HttpResponse response = getThreadSafeClient().execute(post);
		responseLogs(response);
		return response;
	}

	protected void responseLogs(HttpResponse response) throws IOException {
		// the body is read once for logging and put back so callers can still consume it
		if (response.getEntity() == null) {
			Log.d("STAUTUS CODE-->" + response.getStatusLine().getStatusCode());
			return;
		}
		// The replacement is a UTF-8 StringEntity, so callers read the text as decoded here rather
		// than the original byte stream.
		String bodyAsString = EntityUtils.toString(response.getEntity());
		response.setEntity(new StringEntity(bodyAsString, HTTP.UTF_8));
		Log.d("STAUTUS CODE-->" + response.getStatusLine().getStatusCode());
		Log.d("BODY-->" + bodyAsString);

	}

	protected HttpResponse delete(String url) throws IOException {
		HttpDelete delete = new HttpDelete(url);
		// setHeaders changes the request in place, so its return value is not needed here.
		setHeaders(delete);
		HttpResponse response = getThreadSafeClient().execute(delete);
		responseLogs(response);
		return response;
	}
}
