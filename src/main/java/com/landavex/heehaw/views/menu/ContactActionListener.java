/*
 * Callback for taps on a contact row: one for its favourite star, one for the contact itself.
 */
package com.landavex.heehaw.views.menu;

import com.landavex.heehaw.model.Contact.Contact;

public interface ContactActionListener {
    
    void onFavouriteClicked(Contact contact);
    void onContactClicked(Contact contact);
}
