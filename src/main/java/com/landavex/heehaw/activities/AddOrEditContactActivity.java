/*
 * Builds the screen for adding a contact or editing one, then sends it to the server through
 * ApiClient. onCreate reads the optional extras (contact, initial number, chat username) and loads
 * the user's allocated numbers. It then fills the assignment spinner with those numbers and builds
 * one AddPhoneItemView row per phone inside phonesContainer. The done button runs onButtonClicked,
 * which validates the form, assembles the contact with buildContactWrapper, checks a new contact
 * for a duplicate first number, and calls create or update. The answer arrives on the Otto bus,
 * which this activity is registered with only between onResume and onPause. contactCreated returns
 * the saved contact to the caller, and onApiError lets the user try again.
 */
package com.landavex.heehaw.activities;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.ContactWrapper;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.contacts.AddPhoneItemView;
import com.landavex.heehaw.views.contacts.PhoneDeleteListener;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddOrEditContactActivity extends SecuredActivity implements View.OnClickListener, PhoneDeleteListener, ActionBarItemListener {

    private EditText nameField;
    private EditText chatUsernameField;
    Spinner assignedSpinner;
    private TextView moreButton;
    private LinearLayout phonesContainer;
    /**
     * Read in buildContactWrapper to find the chosen number's token; it must be non-null by then,
     * or equals throws.
     */
    String selectedPhone;

    private List<TwilioPhoneNumber> phoneNumbers;
    private String initialNumber;
    private String chatUsername;

    private Contact contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        // Must run first: it sets contact, which picks the title below, and phoneNumbers, which
        // resetSoundPreferences iterates.
        onCancel2();

        if (contact == null) {
            showChoiceDialog(R.string.add_contact, R.string.contacts_done, this);
        } else {
            showChoiceDialog(R.string.edit_existing, R.string.contacts_done, this);
        }

        // Binds the views; setListeners relies on assignedSpinner and moreButton being found here
        // first.
        resetSoundPreferences();
        setListeners();
    }

    /**
     * Extras are optional; with none, contact stays null, which means add mode for the rest of the
     * screen. phoneNumbers is loaded in every case.
     */
    private void onCancel2() {
        if (getIntent().getExtras() != null) {
            contact =  (Contact) getIntent().getExtras().get("keyBundleContact");
            initialNumber = getIntent().getExtras().getString("contactNumber");
            chatUsername = getIntent().getExtras().getString("chatUsername");
        }

        phoneNumbers = HeeHaw.getDataStore().getUser(this).getAllocatedPhoneNumbers();
    }


    private void resetSoundPreferences() {
        nameField = (EditText) findViewById(R.id.activity_add_contact_edittext_name);
        chatUsernameField = (EditText) findViewById(R.id.activity_add_contact_edittext_chat_username);
        assignedSpinner = (Spinner) findViewById(R.id.activity_add_contact_spinner_asigned);
        moreButton = (TextView) findViewById(R.id.activity_add_contact_textview_more);
        phonesContainer = (LinearLayout) findViewById(R.id.activity_add_contact_listview_phones);

        // The spinner entries keep the order of phoneNumbers, so spinner position i is
        // phoneNumbers.get(i); populateContact depends on this.
        List<String> twillioNumbers = new ArrayList<String>();
        for (TwilioPhoneNumber phoneNumber : phoneNumbers) {
            twillioNumbers.add(phoneNumber.getPhoneNumber());
        }

        LayoutTransition lt = new LayoutTransition();
        phonesContainer.setLayoutTransition(lt);

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.view_add_contact_spinner_item_selected, twillioNumbers);
        arrayAdapter.setDropDownViewResource(R.layout.view_add_contact_spinner_item);
        assignedSpinner.setAdapter(arrayAdapter);

        // In add mode there is one blank row with its delete control hidden, so the form always
        // keeps at least one phone row, prefilled when the caller passed a number.
        if (contact == null) {
            AddPhoneItemView addPhoneItemView = new AddPhoneItemView(this);
            addPhoneItemView.hideDelete();

            if (initialNumber != null) {
                addPhoneItemView.setSubContactPhoneOnly(new SubContact(initialNumber), true);
            }

            phonesContainer.addView(addPhoneItemView, 0);
        } else {
            populateContact();
        }

        // Runs after populateContact, so a chatUsername extra overrides the contact's stored
        // username when both are present.
        if (!TextUtils.isEmpty(chatUsername)) {
            chatUsernameField.setText(chatUsername);
        }
    }

    /**
     * Appends one row per stored sub-contact. The row that indexOf reports as position 0 loses its
     * delete control, and every row gets this activity as its delete listener.
     */
    private void populateContact() {
        nameField.setText(contact.getName());

        for (SubContact subContact : contact.getSubContacts()) {
            AddPhoneItemView addPhoneItemView = new AddPhoneItemView(this);
            phonesContainer.addView(addPhoneItemView);

            addPhoneItemView.setSubContact(subContact);
            if (Arrays.asList(contact.getSubContacts()).indexOf(subContact) == 0) {
                addPhoneItemView.hideDelete();
            }

            addPhoneItemView.setListener(this);
        }

        // The default phone is a number's token; without a match the spinner keeps its first entry.
        for (int i = 0; i < phoneNumbers.size(); i++) {
            if (phoneNumbers.get(i).getToken().equals(contact.getDefaultPhone())) {
                assignedSpinner.setSelection(i);
            }
        }

        // An empty stored username leaves the field as the layout set it.
        if (!TextUtils.isEmpty(contact.getPushChatUsername())) {
            chatUsernameField.setText(contact.getPushChatUsername());
        }
    }

    private void setListeners() {
        assignedSpinner.setOnItemSelectedListener(new SpinnerItemSelectedListener(this));
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        // Registered only while resumed, so contactCreated and onApiError run only while this
        // screen is in the foreground.
        BusProvider.getBus().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    /**
     * Stores the created or updated contact locally, replacing the cached copy of an edited one,
     * and reports the contact count. It then returns the contact to the caller under
     * keyBundleContact with RESULT_OK.
     */
    @Subscribe
    public void contactCreated(Contact contact) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("keyBundleContact", contact);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        HeeHaw.getDataStore().getContacts(this).remove(contact);
        HeeHaw.getDataStore().getContacts(this).add(contact);
        // The count is taken after the add, so it includes the saved contact.
        AnalyticsTracker.getInstance(this).trackContactChange(true, HeeHaw.getDataStore().getContacts(this).size());
        // Closes the loading dialog opened in onButtonClicked.
        DialogManager.dismissDialog();
        setResult(Activity.RESULT_OK, intent);

        finish();
    }

    @Subscribe
    public void onApiError(ErrorEvent errorEvent) {
        DialogManager.dismissDialog();
        ErrorHandler2.showErrorEvent(this, errorEvent);
        // buildContactWrapper has already replaced a null contact with a new Contact, so a missing
        // token, not null alone, is what marks add mode here.
        if (contact == null || contact.getToken() == null) {
            showChoiceDialog(R.string.add_contact, R.string.contacts_done, this);
        } else {
            showChoiceDialog(R.string.edit_existing, R.string.contacts_done, this);
        }
    }


    /**
     * Checks run in order: a name is required, then a chat username or at least one usable phone
     * row. Only when both pass does a request start.
     */
    @Override
    public void onButtonClicked(int buttonId) {
        if (nameField.getText().length() == 0) {
            nameField.setError(getString(R.string.add_contact_error));
        } else if (chatUsernameField.getText().length() == 0 && buildContactWrapper().getContact().getSubContacts().length == 0) {
            DialogManager.showErrorDialog(this, getString(R.string.add_contact_error_title), getString(R.string.add_contact_error_text));
        } else {
            // The loading dialog is closed by the duplicate branch, by contactCreated or by
            // onApiError.
            DialogManager.showLoading(this);
            ContactWrapper contactWrapper = buildContactWrapper();

            // A null token means the contact has never been saved, so it is created; otherwise the
            // token addresses the update.
            if (contactWrapper.getContact().getToken() == null) {
                ArrayList<Contact> allContacts = HeeHaw.getDataStore().getContacts(this);
                Contact newContact = contactWrapper.getContact();
                boolean contactExists = false;
                String existingTitle = null;
                for (Contact existingContact : allContacts) {
                    // Only the first sub-contact of each side is compared, after trimming, so "123
                    // " and "123" count as the same number; later numbers are not checked.
                    if (existingContact.getSubContacts().length > 0 && newContact.getSubContacts().length > 0) {
                        if (existingContact.getSubContacts()[0].getPhoneNumber().trim().equals(newContact.getSubContacts()[0].getPhoneNumber().trim())) {
                            existingTitle = existingContact.getName();
                            contactExists = true;
                            break;
                        }
                    }
                }

                if (contactExists) {
                    DialogManager.dismissDialog();
                    DialogManager.showErrorDialog(this, getString(R.string.this_phone_number_already_exists), String.format(getString(R.string.the_contact_with_phone_number_already_exists), existingTitle, newContact.getSubContacts()[0].getPhoneNumber()));
                    return;
                }

                ApiClient.getInstance(getApplication()).createContact2(contactWrapper);
            } else {
                ApiClient.getInstance(getApplication()).updateContact2(contactWrapper.getContact().getToken(), contactWrapper);
            }

        }
    }

    /**
     * Writes the form into the activity's own contact, creating one if needed, so an edited
     * contact keeps its token. Rows that are not AddPhoneItemView, are invalid or have no number
     * are dropped silently.
     */
    private ContactWrapper buildContactWrapper() {
        List<SubContact> subContacts = new ArrayList<SubContact>();

        if (contact == null) {
            contact = new Contact();
        }

        for (int i = 0; i < phonesContainer.getChildCount(); i++) {
            if (phonesContainer.getChildAt(i) instanceof AddPhoneItemView) {
                AddPhoneItemView addPhoneItemView = (AddPhoneItemView) phonesContainer.getChildAt(i);
                if (addPhoneItemView.isValid() && addPhoneItemView.hasPhoneNumber()) {
                    subContacts.add(addPhoneItemView.getSubContact());
                }
            }
        }

        ContactWrapper contactWrapper = new ContactWrapper();
        contact.setName(nameField.getText().toString());

        String selectedPhoneToken = null;
        // Maps the displayed number back to its token; with no match the default phone becomes
        // null.
        for (TwilioPhoneNumber phoneNumber : phoneNumbers) {
            if (selectedPhone.equals(phoneNumber.getPhoneNumber())) {
                selectedPhoneToken = phoneNumber.getToken();
            }
        }

        contact.setDefaultPhone(selectedPhoneToken);

        contact.setSubContacts(subContacts.toArray(new SubContact[subContacts.size()]));
        // An empty field leaves any username already on the contact unchanged.
        if (!TextUtils.isEmpty(chatUsernameField.getText())) {
            contact.setPushChatUsername(chatUsernameField.getText().toString());
        }

        contactWrapper.setContact(contact);
        return contactWrapper;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_add_contact_textview_more:
                // The limit counts every child of phonesContainer; the new row goes just before
                // the current last child.
                if (phonesContainer.getChildCount() < 6) {
                    AddPhoneItemView addPhoneItemView = new AddPhoneItemView(this);
                    addPhoneItemView.setListener(this);

                    int newIndex = phonesContainer.getChildCount() - 1;
                    phonesContainer.addView(addPhoneItemView, newIndex);
                }

                // Example: five children, one tap adds a sixth, so the button hides and further
                // taps do nothing.
                if (phonesContainer.getChildCount() == 6) {
                    moreButton.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }

    @Override
    public void onDeleteClicked(View view) {
        phonesContainer.removeView(view);

        // Removing any row brings the count under six, so the add button shows again.
        if (phonesContainer.getChildCount() < 6) {
            moreButton.setVisibility(View.VISIBLE);
        }
    }
}
