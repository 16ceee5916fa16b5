/*
 * Gson-mapped per-number settings: a name, a call forwarding number, a voicemail on/off flag and a
 * voicemail URL. Being Serializable lets TwilioPhoneNumber read it back whole from a Parcel
 * through readSerializable.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PhoneNumberSettings implements Serializable{

     /**
      * Each field maps to the snake_case JSON key in its annotation; keys missing from the JSON
      * leave the strings null and the flag false.
      */
     @SerializedName("name")
    private String name;

    @SerializedName("call_forwarding_number")
    private String callForwardingNumber;

    @SerializedName("voice_mail_enabled")
    private boolean voiceMailEnabled;

    @SerializedName("voice_mail_url")
    private String voiceMailUrl;

    public PhoneNumberSettings() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCallForwardingNumber() {
        return callForwardingNumber;
    }

    public void setCallForwardingNumber(String callForwardingNumber) {
        this.callForwardingNumber = callForwardingNumber;
    }

    public boolean getVoiceMailEnabled() {
        return voiceMailEnabled;
    }

    public void setVoiceMailEnabled(boolean voiceMailEnabled) {
        this.voiceMailEnabled = voiceMailEnabled;
    }

    public String getVoiceMailUrl() {
        return voiceMailUrl;
    }

    public void setVoiceMailUrl(String voiceMailUrl) {
        this.voiceMailUrl = voiceMailUrl;
    }

    @Override
    public String toString() {
        // Prints every field, with null strings shown as the text null inside quotes.
        return "PhoneNumberSettings{" +
                "name='" + name + '\'' +
                ", callForwardingNumber='" + callForwardingNumber + '\'' +
                ", voiceMailEnabled=" + voiceMailEnabled +
                ", voiceMailUrl='" + voiceMailUrl + '\'' +
                '}';
    }
}
