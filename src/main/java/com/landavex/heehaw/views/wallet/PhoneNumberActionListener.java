/*
 * Callback for phone number rows: a chosen number, or a renew request.
 */
package com.landavex.heehaw.views.wallet;

import com.landavex.heehaw.model.TwilioPhoneNumber;

public interface PhoneNumberActionListener {

    public void onPhoneNumberSelected(TwilioPhoneNumber phoneNumber);

    public void onRenewClick();
}
