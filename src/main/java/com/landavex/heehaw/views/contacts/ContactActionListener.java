package com.landavex.heehaw.views.contacts;

import com.landavex.heehaw.model.Contact.Contact;

/**
 * Callbacks for per-contact actions; each receives the contact the action targets.
 */
public interface ContactActionListener
{
    void onCallRequested(Contact contact);
    void onMessageRequested(Contact contact);

    void onBlockRequested(Contact contact);
    void onFavoriteRequested(Contact contact);
}
