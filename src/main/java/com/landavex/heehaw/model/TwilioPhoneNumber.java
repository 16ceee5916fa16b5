/*
 * Gson-mapped phone number record holding its SID, token, the number itself, voice, SMS, MMS and
 * international SMS abilities, expiry and free-trial dates and flags, a renewable flag, a flag
 * image and nested PhoneNumberSettings. Identity rests on the token alone: equals and hashCode
 * both look only at it, so instances are matched in sets and maps by token whatever their other
 * fields. clone gives a shallow copy, and a private constructor rebuilds the core fields from a
 * Parcel.
 */
package com.landavex.heehaw.model;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class TwilioPhoneNumber extends BaseModel implements Serializable, Cloneable {

    //twilio data
    @SerializedName("phone_number_setting")
    private PhoneNumberSettings numberSettings;
    @SerializedName("sid")
    private String mSid;
    @SerializedName("token")
    private String token;
    @SerializedName("phone_number")
    private String mPhoneNumber;
    @SerializedName("can_sms")
    private boolean hasSms;
    @SerializedName("can_voice")
    private boolean hasVoice;
    @SerializedName("can_mms")
    private boolean hasMms;
    /**
     * Parsed by Gson into a Date; the accepted text format depends on how the Gson instance is
     * configured.
     */
    @SerializedName("expiration_date")
    private Date mExpirationDate;
    @SerializedName("can_send_international_sms")
    private boolean hasSendInternationalSMS;
    @SerializedName("free_trial_expired")
    private boolean freeTrialExpired;
    @SerializedName("free_trial_expiration_date")
    private Date freeTrialExpirationDate;
    @SerializedName("flag")
    private SupportImage mFlag;
    @SerializedName("is_expired")
    private boolean isExpired;
    private String mCountryCode;
    @SerializedName("is_renewable")
    private boolean isRenewable;




    public TwilioPhoneNumber() {
    }

    public boolean isRenewable() {
        return isRenewable;
    }

    public void setRenewable(boolean renewable) {
        isRenewable = renewable;
    }

    public SupportImage getFlag() {
        return mFlag;
    }

    public void setFlag(SupportImage flag) {
        this.mFlag = flag;
    }

    public boolean isFreeTrialExpired() {
        return freeTrialExpired;
    }

    public void setFreeTrialExpired(boolean freeTrialExpired) {
        this.freeTrialExpired = freeTrialExpired;
    }

    public Date getFreeTrialExpirationDate() {
        return freeTrialExpirationDate;
    }

    public void setFreeTrialExpirationDate(Date freeTrialExpirationDate) {
        this.freeTrialExpirationDate = freeTrialExpirationDate;
    }

    /**
     * getmSid/setmSid and getSid/setSid read and write the same mSid field, as do the m-prefixed
     * phone number and expiration date accessors and their plain-named pairs.
     */
    public String getmSid() {
        return mSid;
    }

    public void setmSid(String mSid) {
        this.mSid = mSid;
    }

    public String getmPhoneNumber() {
        return mPhoneNumber;
    }

    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    public Date getmExpirationDate() {
        return mExpirationDate;
    }

    public void setmExpirationDate(Date mExpirationDate) {
        this.mExpirationDate = mExpirationDate;
    }

    public boolean isHasSendInternationalSMS() {
        return hasSendInternationalSMS;
    }

    public void setHasSendInternationalSMS(boolean hasSendInternationalSMS) {
        this.hasSendInternationalSMS = hasSendInternationalSMS;
    }

    /**
     * Returns the is_expired value as received from the JSON; no comparison with the expiration
     * date happens here.
     */
    public boolean isExpired() {
        return isExpired;
    }

    public void setExpired(boolean expired) {
        isExpired = expired;
    }

    public PhoneNumberSettings getNumberSettings() {
        return numberSettings;
    }

    public void setNumberSettings(PhoneNumberSettings numberSettings) {
        this.numberSettings = numberSettings;
    }

    @Override
    public String toString() {
        return "TwilioPhoneNumber{" +
                "mSid='" + mSid + '\'' +
                ", token='" + token + '\'' +
                ", mPhoneNumber='" + mPhoneNumber + '\'' +
                ", hasSms=" + hasSms +
                ", hasVoice=" + hasVoice +
                ", hasMms=" + hasMms +
                ", mExpirationDate=" + mExpirationDate +
                ", hasSendInternationalSMS=" + hasSendInternationalSMS +
                ", freeTrialExpired=" + freeTrialExpired +
                ", freeTrialExpirationDate=" + freeTrialExpirationDate +
                ", mFlag=" + mFlag +
                ", isExpired=" + isExpired +
                ", isRenewable=" + isRenewable +
                ", mCountryCode='" + mCountryCode + '\'' +
                ", numberSettings=" + numberSettings +
                '}';
    }

    public String getSid() {
        return mSid;
    }

    public void setSid(String sid) {
        this.mSid = sid;
    }

    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    public boolean isHasSms() {
        return hasSms;
    }

    public void setHasSms(boolean hasSms) {
        this.hasSms = hasSms;
    }

    public boolean isHasVoice() {
        return hasVoice;
    }

    public void setHasVoice(boolean hasVoice) {
        this.hasVoice = hasVoice;
    }

    public boolean isHasMms() {
        return hasMms;
    }

    public void setHasMms(boolean hasMms) {
        this.hasMms = hasMms;
    }

    public Date getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.mExpirationDate = expirationDate;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    /**
     * Reads fields in a fixed order: SID, number, three capability bytes, expiry date, country
     * code, settings, expired byte; a byte counts as true when nonzero, so 1 gives true and 0
     * false. Fields not read here keep their default values.
     */
    private TwilioPhoneNumber(Parcel parcel) {
        mSid = parcel.readString();
        mPhoneNumber = parcel.readString();
        hasSms = parcel.readByte() != 0;
        hasVoice = parcel.readByte() != 0;
        hasMms = parcel.readByte() != 0;

        // Date and PhoneNumberSettings are both Serializable, which readSerializable relies on to
        // restore them.
        mExpirationDate = (Date) parcel.readSerializable();
        mCountryCode = parcel.readString();
        numberSettings = (PhoneNumberSettings) parcel.readSerializable();
        isExpired = parcel.readByte() != 0;



    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Two numbers are equal when their tokens match. A null token never matches another instance.
     */
    @Override
    public boolean equals(Object o) {
        boolean isEquals = false;
        // Null is rejected first, then the same reference counts as equal before any token
        // comparison.
        if (o != null) {
            if (o == this) {
                isEquals = true;
            } else {
                if (o instanceof TwilioPhoneNumber) {
                    // Compares only tokens, so two instances with the same token but different
                    // phone numbers or dates are still equal.
                    if (getToken() != null && getToken().equals(((TwilioPhoneNumber) o).getToken())) {
                        isEquals = true;
                    }
                }
            }
        }
        return isEquals;
    }

    /**
     * Combines the token hash with multiplier 53 and seed 3, where a null token adds 0. With a null
     * token the result is 53 * 3 = 159.
     */
    @Override
    public int hashCode() {
        int result = 3;
        // For a token of "a", whose hash is 97, the result is 53 * 3 + 97 = 256; int arithmetic
        // wraps on overflow.
        int tokenById = (token != null) ? token.hashCode() : 0;
        result = 53 * result + tokenById;
        return result;
    }

    @Override
    public TwilioPhoneNumber clone() throws CloneNotSupportedException {
        return (TwilioPhoneNumber) super.clone();
    }
}
