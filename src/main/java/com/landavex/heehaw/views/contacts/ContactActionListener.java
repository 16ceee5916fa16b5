/*
 * Callbacks that a contact view uses to ask its host to change favourite status, start a call, or
 * show history or details.
 */
package com.landavex.heehaw.views.contacts;

import com.landavex.heehaw.model.Contact.Contact;

public interface ContactActionListener
{
    void onFavouriteChangeRequested(Contact contact);
    void onCallRequested(Contact contact);

    void onHistoryRequested(Contact contact);
    void onDetailsRequested(Contact contact);
}
