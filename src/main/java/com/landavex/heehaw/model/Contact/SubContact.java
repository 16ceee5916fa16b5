/*
 * Holds one further phone entry of a Contact, read from the "sub_contacts" array, with its number,
 * name, token and chat identifiers. Three constructors cover number-only, full and empty creation,
 * and the empty one leaves every field null. The fields name and token carry no @SerializedName,
 * so their field names serve as the JSON keys.
 */
package com.landavex.heehaw.model.Contact;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubContact implements Serializable {

    @SerializedName("phone_number")
    private String phoneNumber;
    private String name;
    private String token;
    @SerializedName("push_api_jid")
    private String pushApiJid;
    @SerializedName("push_api_username")
    private String pushApiUsername;

    public SubContact(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * The second argument, tokenPhone, is stored as name, and the other four arguments go to the
     * fields of matching name.
     */
    public SubContact(String token, String tokenPhone, String phoneNumber, String pushApiJid, String pushApiUsername) {
        this.token = token;
        this.name = tokenPhone;
        this.phoneNumber = phoneNumber;
        this.pushApiJid = pushApiJid;
        this.pushApiUsername = pushApiUsername;
    }

    public SubContact() {
    }

    public String getPushApiJid() {
        return pushApiJid;
    }

    public void setPushApiJid(String pushApiJid) {
        this.pushApiJid = pushApiJid;
    }

    public String getPushApiUsername() {
        return pushApiUsername;
    }

    public void setPushApiUsername(String pushApiUsername) {
        this.pushApiUsername = pushApiUsername;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
