/*
 * Gson-mapped credential bundle holding an account SID, an auth token, a further token and an
 * integer read from the JSON key expires. Setters store values unchanged, and fields absent from
 * the JSON stay null, or 0 for the integer.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

public class Credentials {

    @SerializedName("account_sid")
    private String mAccountSid;
    @SerializedName("auth_token")
    private String mAuthToken;
    @SerializedName("token")
    private String token;
    /**
     * Kept as the raw integer from the JSON; nothing here turns it into a date.
     */
    @SerializedName("expires")
    private int secondsToExpire;

    public String getAccountSid() {
        return mAccountSid;
    }

    public void setAccountSid(String accountSid) {
        mAccountSid = accountSid;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getSecondsToExpire() {
        return secondsToExpire;
    }

    public void setSecondsToExpire(int secondsToExpire) {
        this.secondsToExpire = secondsToExpire;
    }
}
