package com.landavex.heehaw.model.Contact;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The user's contacts as GET /user/agenda returns them.
 */
public class Agenda {

    @SerializedName("contacts")
    private ArrayList<Contact> contacts;

    public ArrayList<Contact> getContacts() {
        return contacts;
    }
}
