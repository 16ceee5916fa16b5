/*
 * Gson-mapped chat registration fields, serialized as name, calling_code, phone_number and
 * country_code.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

class RegisterChatModel {

    @SerializedName("name")
    private String name;

    @SerializedName("calling_code")
    private String callingCode;

    @SerializedName("phone_number")
    private String phoneNumber;

    @SerializedName("country_code")
    private String countryCode;


}
