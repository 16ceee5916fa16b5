/*
 * Callbacks for a tap, a long press or a delete on a single sub-contact.
 */
package com.landavex.heehaw.views.contacts;

import com.landavex.heehaw.model.Contact.SubContact;

public interface SubContactActionListener
{
    void onSubContactClicked(SubContact subContact);
    void onSubContactLongClicked(SubContact subContact);
    void onSubContactDeleted(SubContact subContact);
}
