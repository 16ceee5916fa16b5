package com.landavex.heehaw.auth;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.landavex.hmp.release.R;

/**
 * Opens the terms and conditions page in the browser. The app's own web view is a secured screen
 * and would send a user who is not logged in back to the splash screen.
 */
class TermsClickListener implements View.OnClickListener {
    final RegistrationFragment fragment;

    TermsClickListener(RegistrationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.help_terms_url))));
    }
}
