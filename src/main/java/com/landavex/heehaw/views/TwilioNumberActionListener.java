package com.landavex.heehaw.views;

import com.landavex.heehaw.model.TwilioPhoneNumber;

/**
 * Receives the TwilioPhoneNumber the user picked or removed.
 */
public interface TwilioNumberActionListener {
    public void onNumberSelected(TwilioPhoneNumber number);
    public void onNumberRemoved(TwilioPhoneNumber number);
}
