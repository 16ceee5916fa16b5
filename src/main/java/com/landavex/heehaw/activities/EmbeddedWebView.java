/*
 * Shows a page from the webview_url extra in a WebView with JavaScript enabled, while a
 * LoadingWebViewClient built with this activity handles page loading alongside the progress bar.
 * The left action bar item falls back to the default back behaviour.
 */
package com.landavex.heehaw.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.landavex.hmp.release.R;

public class EmbeddedWebView extends SecuredActivity {

    // Web view
    private WebView webView;
    // Progress bar
    ProgressBar loadingBar;

    /**
     * Client for the web view shown inside the activity with progressBar
     */
    private WebViewClient webViewClient = new LoadingWebViewClient(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_embedded_webview);

        onItemRemoved(R.string.menu_help);

        //progress bar
        loadingBar = (ProgressBar) findViewById(R.id.webview_loading_progress_bar);

        //Webview Settings
        webView = (WebView) findViewById(R.id.webView_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);

        // Without a webview_url extra nothing is loaded and the WebView stays blank.
        if (getIntent().getStringExtra("webview_url") != null) {
            webView.loadUrl(getIntent().getStringExtra("webview_url"));
        }

    }

    @Override
    public void onLeftActionClicked() {
        super.onBackPressed();
    }

}
