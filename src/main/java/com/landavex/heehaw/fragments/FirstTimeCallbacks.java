/*
 * Callbacks that a host activity implements to act on the first-time screen: purchase, picked
 * number, skip and a request to pick a number.
 */
package com.landavex.heehaw.fragments;

import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.heehaw.model.TwilioPhoneNumber;

public interface FirstTimeCallbacks {
    void onPurchase(Product plan, Country country, StatePurchase statePurchase);
    void onPhoneNumberPicked(TwilioPhoneNumber phoneNumber);
    void onSkipped();
    void onPickNumber();

}
