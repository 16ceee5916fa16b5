/*
 * Gson bean for one outgoing text; a caller fills both fields through the setters, and Gson writes
 * them under their annotated keys.
 */
package com.landavex.heehaw.model.Contact;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /user/phone_numbers/{token}/sms_messages: the recipient and the text.
 */
public class SMS {

    @SerializedName("to")
    private String to;
    @SerializedName("body")
    private String body;

    public SMS() {
    }

    public String getTo() {
        return to;
    }

    /**
     * Set before sending; unset fields stay null.
     */
    public void setTo(String to) {
        this.to = to;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
