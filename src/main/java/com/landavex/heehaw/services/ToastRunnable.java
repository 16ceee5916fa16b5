/*
 * Shows a long toast with the given text, using the service's application context.
 * TwilioPhoneNumberRequestService posts it to the main looper.
 */
package com.landavex.heehaw.services;

import android.widget.Toast;

class ToastRunnable implements Runnable {

    final TwilioPhoneNumberRequestService service;
    final String mText;

    ToastRunnable(TwilioPhoneNumberRequestService service, String text) {
        this.service = service;
        mText = text;
    }

    @Override
    public void run(){
        Toast.makeText(service.getApplicationContext(), mText, Toast.LENGTH_LONG).show();
    }
}
