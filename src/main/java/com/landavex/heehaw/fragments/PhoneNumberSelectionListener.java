/*
 * Callback that receives the phone number tapped in StatePickerFragment, in place of a purchase.
 */
package com.landavex.heehaw.fragments;

import com.landavex.heehaw.model.TwilioPhoneNumber;

public interface PhoneNumberSelectionListener {
    void onPhoneNumberSelected(TwilioPhoneNumber phoneNumber);
}
