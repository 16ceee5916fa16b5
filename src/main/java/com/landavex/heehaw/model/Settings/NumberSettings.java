/*
 * Gson-mapped holder for three string settings of a number: name, voice mail and call forwarding
 * number. The constructor sets all three and each has a getter and setter; nothing is checked, so
 * a null is kept as given.
 */
package com.landavex.heehaw.model.Settings;

import com.google.gson.annotations.SerializedName;

public class NumberSettings {

    private String name;

    /**
     * Gson reads and writes this field under the JSON key voice_mail, while name uses its own
     * field name as the key.
     */
    @SerializedName("voice_mail")
    private String voiceMail;

    @SerializedName("call_forwarding_number")
    private String callForwardingNumber;

    public NumberSettings(String name, String voiceMail, String callForwardingNumber) {
        this.name = name;
        this.voiceMail = voiceMail;
        this.callForwardingNumber = callForwardingNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVoiceMail() {
        return voiceMail;
    }

    public void setVoiceMail(String voiceMail) {
        this.voiceMail = voiceMail;
    }

    public String getCallForwardingNumber() {
        return callForwardingNumber;
    }

    public void setCallForwardingNumber(String callForwardingNumber) {
        this.callForwardingNumber = callForwardingNumber;
    }
}
