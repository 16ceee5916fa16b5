/*
 * Click handler that opens the chat for the contact that the owning ContactItemView holds.
 */
package com.landavex.heehaw.views.contacts;

import android.view.View;

import com.landavex.heehaw.helpers.AppUtils;

class ContactItemClickListener implements View.OnClickListener
{

    final ContactItemView itemView;


    ContactItemClickListener(ContactItemView itemView)
    {
        this.itemView = itemView;
    }


    @Override
    public void onClick(View v)
    {
        // Reads itemView.contact at click time, so the chat opened is for whatever contact the
        // view shows when it is tapped.
        AppUtils.openChat(itemView.getContext(), itemView.contact);
    }
}
