/*
 * Shows a contact passed in the keyBundleContact extra, listing one SubContactProfileView per
 * sub-contact plus the assigned phone and an optional chat username. The action-bar choice opens
 * AddOrEditContactActivity under request code 1, and a successful result replaces the contact and
 * redraws the list; the left action returns the current contact as this activity's result. Tapping
 * a sub-contact starts CallActivity with the To, From and sid extras when the phone-number status
 * check returns 0, and a long tap opens the sub-contact's history when a phone number is selected.
 */
package com.landavex.heehaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.contacts.SubContactActionListener;
import com.landavex.heehaw.views.contacts.SubContactProfileView;
import com.landavex.hmp.release.R;

import java.util.Arrays;

/**
 * Displays the selected Contact
 */
public class ContactDetailActivity extends SecuredActivity implements SubContactActionListener, ActionBarItemListener {

    // Views
    private LinearLayout contactContainer;
    private TextView nameView;
    private TextView assignedPhoneView;
    private View deleteButton;
    private TextView chatUsernameView;
    private View chatUsernameWrapper;

    // Contact persisted
    Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bindViews must come before the next calls: the delete listener needs deleteButton, and
        // populateContact writes into the bound views.
        setContentView(R.layout.activity_contact_detail);
        //options icon with edit contact
        showChoiceDialog(0, R.string.edit_contact, this);
        // Bind all views
        bindViews();
        // Add listener
        onCancel2();
        // Extract Contact from Bundle
        resetSoundPreferences();
    }

    private void onCancel2() {
        deleteButton.setOnClickListener(new DeleteContactClickListener(this, this));
    }

    private void resetSoundPreferences() {
        // Reads the contact from the launching intent's extras, then renders it at once.
        contact = (Contact) getIntent().getExtras().get("keyBundleContact");
        populateContact();
    }

    // Initialize views
    private void bindViews() {
        contactContainer = (LinearLayout) findViewById(R.id.activity_contact_detail_ll_container);
        nameView = (TextView) findViewById(R.id.activity_contact_detail_tv_name);
        assignedPhoneView = (TextView) findViewById(R.id.activity_contact_detail_textview_phone_assigned);
        deleteButton = findViewById(R.id.activity_contact_detail_delete_button);
        chatUsernameView = (TextView) findViewById(R.id.activity_contact_detail_textview_chat_username);
        chatUsernameWrapper = findViewById(R.id.activity_contact_detail_textview_chat_username_wrapper);
        chatUsernameWrapper.setOnClickListener(new ChatUsernameClickListener(this));
    }

    /**
     * Populate SubContacts
     */
    private void populateContact() {
        nameView.setText(contact.getName());
        // If there's a default assigned phone, then add to the assigned phone view
        if (contact.getDefaultPhoneSettings() != null) {
            // Without default phone settings the view is left untouched, so after an edit it keeps
            // its earlier text.
            assignedPhoneView.setText(contact.getDefaultPhoneSettings().getPhoneNumber());
        }

        // Clearing first lets populateContact run again after an edit without duplicating the
        // sub-contact views.
        contactContainer.removeAllViews();

        for (final SubContact sub : contact.getSubContacts()) {
            final SubContactProfileView profileView = new SubContactProfileView(this);
            profileView.setSubContact(sub);
            profileView.setListener(this);
            // For distinct entries the array position equals the number of views already added, so
            // each profile view is appended in array order.
            final int index = Arrays.asList(contact.getSubContacts()).indexOf(sub);
            contactContainer.addView(profileView, index);
        }
        if(contact.isChatContact()) {
            chatUsernameWrapper.setVisibility(View.VISIBLE);
            chatUsernameView.setText(contact.getPushChatUsername());
        }
        else {
            chatUsernameWrapper.setVisibility(View.GONE);
        }
    }

    @Override
    public void onButtonClicked(int itemRemoved) {
        Intent addContact = new Intent(this, AddOrEditContactActivity.class);
        addContact.putExtra("keyBundleContact", contact);
        // Request code 1 is the only one onActivityResult handles; the edited contact comes back
        // under the same extra key.
        startActivityForResult(addContact, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (1) : {
                if (resultCode == RESULT_OK) {
                    // Only a RESULT_OK reply replaces the contact; a cancelled edit leaves the
                    // screen as it was.
                    Contact editedContact = (Contact) data.getSerializableExtra("keyBundleContact");
                    this.contact = editedContact;
                    populateContact();
                }
                break;
            }
        }

    }

    @Override
    public void onLeftActionClicked() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyBundleContact", contact);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Calls the given SubContact
     *
     * @param sub selected SubContact
     */
    @Override
    public void onSubContactClicked(SubContact sub) {
        // Only status 0 starts a call; the From number and sid come from the currently selected
        // phone number in the data store.
        if (AppUtils.checkPhoneNumberStatus(this) == 0) {
            Intent callContact = new Intent(this, CallActivity.class);
            callContact.putExtra("contactName", contact.getName());
            callContact.putExtra("To", sub.getPhoneNumber());
            callContact.putExtra("From", HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber());
            callContact.putExtra("sid", HeeHaw.getDataStore().getSelectedPhoneNumber(this).getSid());
            startActivity(callContact);
        }
    }

    /**
     * Show activity with History detail
     *
     * @param sub selected SubContact
     */
    @Override
    public void onSubContactLongClicked(SubContact sub) {
        // Get phone number to check status
        TwilioPhoneNumber phoneAdd = HeeHaw.getDataStore().getSelectedPhoneNumber(this);
        // The history screen needs the selected number's token, so nothing opens when no number is
        // selected.
        if (phoneAdd != null) {
            Intent call = new Intent(this, HistoryDetailActivity.class);
            call.putExtra("keyBundleContact", contact);
            call.putExtra("keyBundleSubContact", sub);
            call.putExtra("keyBundlePhoneToken", HeeHaw.getDataStore().getSelectedPhoneNumber(this).getToken());
            startActivity(call);
        }
    }

    @Override
    public void onSubContactDeleted(SubContact subContact) {

    }
}
