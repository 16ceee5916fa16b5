package com.landavex.heehaw.model.Contact;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the contact create and update calls: the contact nested under "contact".
 */
public class ContactWrapper {

    @SerializedName("contact")
    private Contact contact;

    public ContactWrapper() {
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }
}
