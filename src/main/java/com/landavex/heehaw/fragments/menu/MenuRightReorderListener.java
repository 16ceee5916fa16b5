/*
 * Reorders the favourites list when an entry is moved from one position to another, using the
 * owning MenuRightFragment's favouritesList and favouriteContacts.
 */
package com.landavex.heehaw.fragments.menu;

import android.widget.BaseAdapter;

import com.mobeta.android.dslv.l;
import com.landavex.heehaw.model.Contact.Contact;

class MenuRightReorderListener implements l {

    final MenuRightFragment owner;

    MenuRightReorderListener(final MenuRightFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void a(final int from, final int to) {
        if (from != to) {
            final Contact item = (Contact) owner.favouritesList.getAdapter().getItem(from);
            owner.favouriteContacts.remove(item);
            owner.favouriteContacts.add(to, item);
            ((BaseAdapter) owner.favouritesList.getAdapter()).notifyDataSetChanged();
        }
    }
}
