package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

/**
 * One of the user's numbers with the country it belongs to, read from GET /user/phone_numbers,
 * so that the packages of that country can be offered for a renewal.
 */
public class PhoneIndex {

    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("country")
    private CountryPurchase country;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public CountryPurchase getCountry() {
        return country;
    }
}
