/*
 * Holds one address-book contact as Gson maps it from JSON through the @SerializedName keys, with
 * its default phone settings in a DefaultPhone and its further numbers in SubContact entries.
 * Identity rests on the token: equals compares tokens alone, and hashCode is built to agree with
 * it. compareTo orders contacts by name, ignoring case. isChatContact derives chat ability from
 * the stored push jid, and toString prints every field, expanding the sub-contact array one
 * element at a time.
 */
package com.landavex.heehaw.model.Contact;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Arrays;

public class Contact implements Serializable, Comparable {

    @SerializedName("name")
    private String name;
    /**
     * The token is the contact's identity for equals and hashCode, so changing it on a contact
     * held in a HashSet or HashMap strands it under its old hash.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("default_phone_number")
    private DefaultPhone defaultPhoneSettings;
    @SerializedName("sub_contacts")
    private SubContact[] subContacts;
    private boolean favourite;
    @SerializedName("default_phone_number_token")
    private String defaultPhone;
    @SerializedName("push_api_jid")
    private String pushApiJid;
    @SerializedName("push_api_username")
    private String pushChatUsername;

    public String getName () {
        return this.name;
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

    public String getDefaultPhone() {
        return defaultPhone;
    }

    public void setDefaultPhone(String defaultPhone) {
        this.defaultPhone = defaultPhone;
    }

    public DefaultPhone getDefaultPhoneSettings() {
        return defaultPhoneSettings;
    }

    public void setDefaultPhoneSettings(DefaultPhone defaultPhoneSettings) {
        this.defaultPhoneSettings = defaultPhoneSettings;
    }

    public SubContact[] getSubContacts() {
        return subContacts;
    }

    public void setSubContacts(SubContact[] subContacts) {
        this.subContacts = subContacts;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public String getPushChatUsername() {
        return pushChatUsername;
    }

    public void setPushChatUsername(String pushChatUsername) {
        this.pushChatUsername = pushChatUsername;
    }

    public String getPushApiJid() {
        return pushApiJid;
    }

    public void setPushApiJid(String pushApiJid) {
        this.pushApiJid = pushApiJid;
    }

    /**
     * Comparable is raw, so the argument is cast to Contact and any other type throws
     * ClassCastException. A null name on either side throws NullPointerException. Example: "alice"
     * sorts before "Bob", and "ann" against "ANN" gives 0.
     */
    @Override
    public int compareTo(Object o) {
        return getName().compareToIgnoreCase(((Contact) o).getName());
    }

    @Override
    public boolean equals(Object contact) {
        if (contact == null) {
            return false;
        } else if (contact == this) {
            return true;
        } else if (!(contact instanceof Contact)) {
            return false;
        } else {
            // When either token is null the result is false, so two distinct contacts without
            // tokens never match, even if their names are the same. Only the same instance is
            // equal to itself in that case.
            if (getToken() != null && ((Contact) contact).getToken() != null) {
                return getToken().equals(((Contact) contact).getToken());
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // hash = (token hash + 159) * 53, plus the name hash only without a token, since equals
        // compares tokens alone. A null part counts as 0; with both null the result is 8427.
        int hash = 0;
        if (this.token != null) {
            hash += this.token.hashCode();
        }

        hash += 159;
        hash *= 53;
        if (this.token == null && this.name != null) {
            hash += this.name.hashCode();
        }
        return hash;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so only a jid with at least one character makes
     * this true.
     */
    public boolean isChatContact() {
        return !TextUtils.isEmpty(pushApiJid);
    }

    @Override
    public String toString() {
        return "Contact{" +
                "name='" + name + '\'' +
                ", token='" + token + '\'' +
                ", defaultPhoneSettings=" + defaultPhoneSettings +
                ", subContacts=" + Arrays.toString(subContacts) +
                ", favourite=" + favourite +
                ", defaultPhone='" + defaultPhone + '\'' +
                ", pushApiJid='" + pushApiJid + '\'' +
                ", pushChatUsername='" + pushChatUsername + '\'' +
                '}';
    }
}
