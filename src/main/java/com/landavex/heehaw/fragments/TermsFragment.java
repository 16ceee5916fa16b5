/*
 * Shows the terms URL in a web view that is created as the fragment's whole view.
 */
package com.landavex.heehaw.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.landavex.hmp.release.R;

/**
 * Shows the terms page in a web view.
 */
public class TermsFragment extends BaseFragment {

    private WebView webView;

    public static TermsFragment newInstance() {
        return new TermsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        return webView;
    }

    @Override
    public void initData() {
        // Needs onCreateView to have run first; before that webView is null.
        webView.loadUrl(getString(R.string.help_terms_url));
    }
}
