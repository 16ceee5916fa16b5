package com.landavex.heehaw.model.Contact;

import com.google.gson.annotations.SerializedName;

/**
 * A number the user blocked; its token is what POST /user/unblock takes.
 */
public class BlockedPhoneNumber {

    @SerializedName("token")
    private String token;
    @SerializedName("phone_number")
    private String phoneNumber;

    public String getToken() {
        return token;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
