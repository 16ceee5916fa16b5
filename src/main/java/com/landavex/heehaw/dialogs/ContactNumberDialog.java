/*
 * Lists each phone entry of one contact and reports the tapped entry, together with the contact,
 * to a SubContactListener. Rows come from SubContactAdapter, and the dialog does not dismiss
 * itself on selection.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.hmp.release.R;

public class ContactNumberDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private ListView listView;
    private Contact contact;

    private SubContactListener listener;

    public ContactNumberDialog(Context context, Contact contact, SubContactListener listener) {
        super(context);
        this.contact = contact;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_list);

        titleView = (TextView) findViewById(R.id.dialog_list_textview_title);
        listView = (ListView) findViewById(R.id.dialog_list_listview);

        applyWindowStyle();
        bindListeners();

    }

    /**
     * Sets the localized title and the adapter; it must run after the views are found in onCreate.
     */
    private void applyWindowStyle() {
        titleView.setText(getContext().getResources().getString(R.string.select_contact_number));
        listView.setAdapter(new SubContactAdapter(this, contact.getSubContacts()));
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener, taps are ignored.
        if (listener != null) {
            // Calls getSubContacts() again, so the position matches only if it yields the same
            // entries in the same order the adapter received.
            listener.onSubContactSelected(contact, contact.getSubContacts()[position]);
        }
    }
}
