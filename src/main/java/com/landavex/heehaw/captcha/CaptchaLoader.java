/*
 * Fetches a reCAPTCHA challenge in two steps off the main thread and hands the loader framework a
 * Pair of (image token, image URL). fetchCaptcha downloads the challenge page, pulls a quoted
 * value out with CaptchaTokenParser, requests the reload page with it, pulls the image token out
 * the same way and builds the image URL. Any network or parse failure yields null. The lifecycle
 * overrides cache the last result so a restarted loader replays it without downloading again.
 */
package com.landavex.heehaw.captcha;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class CaptchaLoader extends AsyncTaskLoader<Pair<String, String>> {
    private static final String TAG = CaptchaLoader.class.getSimpleName();
    /**
     * Latest result given to deliverResult; null before the first load, after a failed fetch, and
     * after onReset.
     */
    private Pair<String, String> lastResult;
    private String siteKey;

    public CaptchaLoader(Context context, String siteKey) {
        super(context);
        this.siteKey = siteKey;
    }

    @Override
    public Pair<String, String> loadInBackground() {
        return fetchCaptcha();
    }

    public Pair<String, String> fetchCaptcha() {
        // The system property heehaw.recaptcha.host points the reCAPTCHA host at a stand-in.
        final String host = System.getProperty("heehaw.recaptcha.host", "http://www.google.com");
        Pair<String, String> result = null;
        String preResponse;

        // Step one: the challenge page; its second single-quote-delimited token becomes the c
        // parameter of the reload request.
        String preUrl = host + "/recaptcha/api/challenge?k=" + siteKey;
        try {
            preResponse = downloadPage(preUrl);
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        String url;
        try {
            // extractQuotedValue throws IndexOutOfBoundsException when the page splits into fewer
            // than two tokens, which this catch turns into a null result.
            url = host + "/recaptcha/api/reload?type=image&c="
                    + URLEncoder.encode(CaptchaTokenParser.extractQuotedValue(preResponse))
                    + "&k=" + URLEncoder.encode(siteKey);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return result;
        }

        String response;
        try {
            response = downloadPage(url);
        } catch (IOException e) {
            e.printStackTrace();
            return result;
        }

        String token;
        try {
            token = CaptchaTokenParser.extractImageToken(response);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            return result;
        }
        String captchaUrl = host + "/recaptcha/api/image?c=" + token;

        result = new Pair<String, String>(token, captchaUrl);

        return result;
    }

    @Override
    public void deliverResult(Pair<String, String> data) {
        if (isReset()) {
            // A result arrived after the loader was reset; it is not needed.
            releaseResult(data);
            return;
        }

        Pair<String, String> oldApps = lastResult;
        lastResult = data;

        if (isStarted()) {
            super.deliverResult(data);
        }

        // At this point we can release the resources associated with
        // 'oldApps' if needed; now that the new result is delivered we
        // know that it is no longer in use.
        if ((null != oldApps) && (oldApps != data)) {
            releaseResult(oldApps);
        }
    }

    @Override
    protected void onStartLoading() {
        // A cached result is replayed first; a failed fetch caches null, so each later start skips
        // the replay and forces a new fetch.
        if (lastResult != null) {
            deliverResult(lastResult);
        }
        if (takeContentChanged() || (lastResult == null)) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();

        if (lastResult != null) {
            releaseResult(lastResult);
            lastResult = null;
        }
    }

    @Override
    public void onCanceled(Pair<String, String> data) {
        super.onCanceled(data);

        // At this point we can release the resources associated with 'data'
        // if needed.
        releaseResult(data);
    }

    /**
     * Empty body, so the release calls in deliverResult, onCanceled and onReset have no effect.
     */
    private void releaseResult(Pair<String, String> data) {
    }

    private String downloadPage(String url) throws IOException {
        InputStream is = null;
        HttpURLConnection httpCon = null;

        try{

            URL likeUrl = new URL(url);
            httpCon = (HttpURLConnection) likeUrl.openConnection();
            // Reads time out after 10 s and connecting after 15 s; the resulting IOException makes
            // fetchCaptcha return null.
            httpCon.setReadTimeout(10000);
            httpCon.setConnectTimeout(15000);
            httpCon.setRequestMethod("GET");
            httpCon.setDoInput(true);
            httpCon.connect();
            // getInputStream throws IOException for an HTTP status of 400 or above, so error pages
            // never reach the parser.
            httpCon.getResponseCode();
            is = httpCon.getInputStream();

            String s = readStream(is);
            return s;

        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } finally {
                if (httpCon != null) {
                    httpCon.disconnect();
                }
            }
        }
    }

    private String readStream(InputStream is) {
        // The \\A delimiter matches only at the start of input, so next() returns the whole body;
        // an empty body gives "", which the parser rejects with IndexOutOfBoundsException.
        Scanner s = new Scanner(is).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }
}
