/*
 * Receives the contact and chosen number when the contacts screen runs in select mode.
 */
package com.landavex.heehaw.fragments;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;

public interface SubContactSelectListener {
    public void onSubContactSelected(Contact contact, SubContact subContact);
}
