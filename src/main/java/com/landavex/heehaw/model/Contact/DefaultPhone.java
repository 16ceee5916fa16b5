/*
 * Describes a contact's default phone number as Gson reads it from the "default_phone_number"
 * object: its sid, token, number, expiration text, nested PhoneNumberSettings and a set of
 * capability flags. The flags are Boolean objects, not primitives, so a key missing from the JSON
 * leaves null rather than false, and unboxing such a value into a boolean throws
 * NullPointerException. The class only stores and returns values, and nothing here checks them or
 * relates them to each other.
 */
package com.landavex.heehaw.model.Contact;

import com.google.gson.annotations.SerializedName;
import com.landavex.heehaw.model.PhoneNumberSettings;

import java.io.Serializable;

public class DefaultPhone implements Serializable {
    @SerializedName("sid")
    private String sid;
    @SerializedName("phone_number_setting")
    private PhoneNumberSettings numberSettings;
    @SerializedName("phone_number")
    private String phoneNumber;
    /**
     * A null here means the key was absent, which is not the same as an explicit false, so test
     * with Boolean.TRUE.equals when both cases must count as no.
     */
    @SerializedName("can_sms")
    private Boolean canSms;
    @SerializedName("can_send_international_sms")
    private Boolean canSendInternationalSms;
    @SerializedName("can_voice")
    private Boolean canVoice;
    /**
     * Holds the "can_mms" flag, while the field and its accessors keep the name camMms.
     */
    @SerializedName("can_mms")
    private Boolean camMms;
    @SerializedName("token")
    private String token;
    /**
     * Kept as the raw JSON string, and no date parsing happens here.
     */
    @SerializedName("expiration_date")
    private String expirationDate;

    public PhoneNumberSettings getNumberSettings() {
        return numberSettings;
    }

    public void setNumberSettings(PhoneNumberSettings numberSettings) {
        this.numberSettings = numberSettings;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public Boolean getCanSms() {
        return canSms;
    }

    public void setCanSms(Boolean canSms) {
        this.canSms = canSms;
    }

    public Boolean getCanSendInternationalSms() {
        return canSendInternationalSms;
    }

    public void setCanSendInternationalSms(Boolean canSendInternationalSms) {
        this.canSendInternationalSms = canSendInternationalSms;
    }

    public Boolean getCanVoice() {
        return canVoice;
    }

    public void setCanVoice(Boolean canVoice) {
        this.canVoice = canVoice;
    }

    public Boolean getCamMms() {
        return camMms;
    }

    public void setCamMms(Boolean camMms) {
        this.camMms = camMms;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}
