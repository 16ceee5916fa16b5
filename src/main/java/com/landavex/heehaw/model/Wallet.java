/*
 * Holds the user's wallet as read from JSON: its token, credit balance, expiration date and an
 * estimated minutes/SMS text. Gson fills each field by its @SerializedName key, and the class only
 * stores the values and prints them in toString.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Wallet implements Serializable {
    @SerializedName("token")
    private String mToken;
    /**
     * Read from "credits" as a float, so a missing key leaves 0.0f, which cannot be told apart
     * from a real zero balance.
     */
    @SerializedName("credits")
    private float mTwilioCallingCreditsInUSD;
    /**
     * A java.util.Date, so the JSON value must be in a form Gson's date handling accepts, and a
     * missing key leaves null.
     */
    @SerializedName("expiration_date")
    private Date mExpirationDate;
    /**
     * Kept as text rather than a number, so it is shown as given and never used in arithmetic
     * here.
     */
    @SerializedName("estimated_minutes_sms")
    private String mEstimatedMinutesSMS;

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public float getTwilioCallingCreditInUSD() {
        return mTwilioCallingCreditsInUSD;
    }

    public void setTwilioCallingCreditInUSD(float mTwilioCallingCreditsInUSD) {
        this.mTwilioCallingCreditsInUSD = mTwilioCallingCreditsInUSD;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date mExpirationDate) {
        this.mExpirationDate = mExpirationDate;
    }

    public String getEstimatedMinutesSMS() {
        return mEstimatedMinutesSMS;
    }

    public void setEstimatedMinutesSMS(String mEstimatedMinutesSMS) {
        this.mEstimatedMinutesSMS = mEstimatedMinutesSMS;
    }

    @Override
    public String toString() {
        return "Wallet{" +
                "mToken='" + mToken + '\'' +
                ", mTwilioCallingCreditsInUSD=" + mTwilioCallingCreditsInUSD +
                ", mExpirationDate=" + mExpirationDate +
                ", mEstimatedMinutesSMS='" + mEstimatedMinutesSMS + '\'' +
                '}';
    }
}
