/*
 * Receives phone number strings on selection, or on confirmation such as search-field Enter.
 */
package com.landavex.heehaw.views;

public interface PhoneNumberActionListener {
    public void onPhoneSelected(String number);
    public void onPhoneConfirmed(String number);
}
