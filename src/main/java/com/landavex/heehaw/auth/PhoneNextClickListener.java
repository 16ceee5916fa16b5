/*
 * Forwards a click on the phone screen's next button to PhoneNumberFragment.submitPhoneNumber,
 * which validates and sends the number.
 */
package com.landavex.heehaw.auth;

import android.view.View;

class PhoneNextClickListener implements View.OnClickListener {
    final PhoneNumberFragment fragment;

    PhoneNextClickListener(PhoneNumberFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.submitPhoneNumber();
    }
}
