/*
 * Extends RestClient with two POST variants for chat calls. Both add the same Accept, sdk_version
 * and device_type headers, execute through getThreadSafeClient() and log the response before
 * returning it. One sends URL-encoded form pairs; the other sends a multipart upload carrying a
 * file and an api token.
 */
package com.pelvonia.sdk;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

class RestChatClient extends RestClient {

    protected RestChatClient(Context ctx) {
        super(ctx);
    }

    /**
     * Returns the same request object it was given, so callers can cast the result back to
     * HttpPost.
     */
    private HttpRequestBase setHeaders(HttpRequestBase base) {
        base.addHeader("Accept", "application/json");
        base.addHeader("sdk_version", "1.0");
        base.addHeader("device_type", "android");
        return base;
    }

    protected HttpResponse post(String urlBreaking, List<NameValuePair> nameValuePairs) throws IOException {
        HttpPost post = new HttpPost(urlBreaking);

        // Form pairs are encoded as UTF-8.
        post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        post = (HttpPost) setHeaders(post);
        HttpResponse response = getThreadSafeClient().execute(post);
        responseLogs(response);
        return response;
    }


    protected HttpResponse post(String url, String apiToken, File file, String fileName) throws IOException {
        HttpPost postRequest = new HttpPost(url);
        postRequest = (HttpPost) setHeaders(postRequest);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Uses browser-compatible multipart mode. fileName becomes the form field name of the
        // binary part, while the uploaded filename comes from the File itself.
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        builder.addBinaryBody(fileName, file);

        // The api token is sent as a text part alongside the file rather than as a header.
        builder.addTextBody("api_token", apiToken);

        HttpEntity reqEntity = builder.build();
        postRequest.setEntity(reqEntity);

        HttpResponse response = getThreadSafeClient().execute(postRequest);
        responseLogs(response);

        return response;
    }




}
