/*
 * Forwards a click on the login screen's button to LoginFragment.attemptLogin.
 */
package com.landavex.heehaw.auth;

import android.view.View;

class LoginClickListener implements View.OnClickListener {
    final LoginFragment fragment;
    LoginClickListener(LoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.attemptLogin();
    }
}
