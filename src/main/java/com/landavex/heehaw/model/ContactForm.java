/*
 * Write-only Gson bean: callers set its four fields through the setters, and with no getters, only
 * Gson's reflection over the annotated fields reads them back when the body is built.
 */
package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

/**
 * Message of the help screen's contact form, sent inside ContactFormWrapper.
 */
public class ContactForm {

    @SerializedName("subject")
    private String subject;
    @SerializedName("body")
    private String body;
    @SerializedName("email")
    private String email;
    @SerializedName("username")
    private String username;

    /**
     * Fields stay null until set.
     */
    public ContactForm() {
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
