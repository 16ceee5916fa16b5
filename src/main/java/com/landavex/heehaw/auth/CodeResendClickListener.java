/*
 * Forwards a click on the resend button to InputCodeFragment.resendCode, which passes the request
 * on to the hosting activity.
 */
package com.landavex.heehaw.auth;

import android.view.View;

class CodeResendClickListener implements View.OnClickListener {
    final InputCodeFragment fragment;
    CodeResendClickListener(InputCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.resendCode();
    }
}
