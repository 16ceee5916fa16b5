/*
 * Receives the contact and the phone entry picked in ContactNumberDialog.
 */
package com.landavex.heehaw.dialogs;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;

public interface SubContactListener {
    void onSubContactSelected(Contact contact, SubContact subContact);
}
