package com.landavex.heehaw.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the progress bar while a page loads. Links open inside the same web view.
 */
class LoadingWebViewClient extends WebViewClient {
	final EmbeddedWebView activity;

	LoadingWebViewClient(EmbeddedWebView activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.loadingBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.loadingBar.setVisibility(View.GONE);
	}
}
