/*
 * Forwards a click on the code screen's next button to InputCodeFragment.verifyCode, using the
 * fragment it was built with.
 */
package com.landavex.heehaw.auth;

import android.view.View;

class CodeNextClickListener implements View.OnClickListener {
    final InputCodeFragment fragment;
    CodeNextClickListener(InputCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.verifyCode();
    }
}
