/*
 * Forwards taps on the contacts fragment's empty-list view to onButtonClicked, which opens the
 * add-contact or add-chat flow.
 */
package com.landavex.heehaw.fragments;

import android.view.View;

class EmptyViewClickListener implements View.OnClickListener {
    final ContactsFragment contactsFragment;

    EmptyViewClickListener(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    @Override
    public void onClick(View view) {
        contactsFragment.onButtonClicked(view.getId());
    }
}
