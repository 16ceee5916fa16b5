/*
 * Forwards a click on the login screen's forgotten-password text to
 * LoginFragment.onForgotPasswordClicked, which opens the email dialog.
 */
package com.landavex.heehaw.auth;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener {
    final LoginFragment fragment;

    ForgotPasswordClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.onForgotPasswordClicked();
    }
}
