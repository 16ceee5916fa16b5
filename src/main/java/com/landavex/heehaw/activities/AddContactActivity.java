/*
 * Screen for adding a new contact or editing an existing one. It reads an optional contact, a
 * prefilled number and a chat username from the intent extras, then builds one phone row per
 * sub-contact (or a single empty row) and fills a spinner with the user's own numbers. Saving
 * checks the form, collects the rows into a ContactWrapper and sends a create or update through
 * ApiClient. The reply arrives later on the event bus, which the activity is registered on only
 * between onResume and onPause. contactCreated hands the contact back to the caller; onApiError
 * restores the action bar.
 */
package com.landavex.heehaw.activities;

import android.animation.LayoutTransition;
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
import com.landavex.heehaw.analytics.AnalyticsHelper;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.ApiErrorEvent;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogHelper;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.ContactWrapper;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.utils.ApiErrorHandler;
import com.landavex.heehaw.views.AppearanceListener;
import com.landavex.heehaw.views.contacts.AddPhoneItemView;
import com.landavex.heehaw.views.contacts.OnDeleteClickListener;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddContactActivity extends SecuredActivity implements View.OnClickListener, OnDeleteClickListener, AppearanceListener {

    private EditText nameEditText;
    private EditText chatUsernameEditText;
    private TextView moreTextView;
    private LinearLayout phonesLayout;
    /**
     * Compared with each of the user's numbers in buildContactWrapper to pick the default phone
     * token, so it must hold a value before a save.
     */
    String selectedPhoneNumber;
    private List<TwilioPhoneNumber> phoneNumbers;
    Spinner assignedSpinner;

    /**
     * Null while adding, but buildContactWrapper creates it on the first save attempt, so a
     * non-null contact can still be unsaved.
     */
    private Contact contact;
    private String contactNumber;
    private String chatUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_contact);
        readIntentData();
        if (contact == null) {
            showActionBar(R.string.add_contact, R.string.contacts_done, this);
        } else {
            showActionBar(R.string.edit_existing, R.string.contacts_done, this);
        }

        initViews();
        setListeners();
    }

    private void readIntentData() {
        if (getIntent().getExtras() != null) {
            contact = (Contact) getIntent().getExtras().get("keyBundleContact");
            contactNumber = getIntent().getExtras().getString("contactNumber");
            chatUsername = getIntent().getExtras().getString("chatUsername");
        }
        // Loaded here because initViews builds the spinner entries and populateFromContact matches
        // tokens against this list.
        phoneNumbers = HeeHaw.getInstance().getUser(this).getPhoneNumbers();
    }

    private void initViews() {
        nameEditText = (EditText) findViewById(R.id.activity_add_contact_edittext_name);
        chatUsernameEditText = (EditText) findViewById(R.id.activity_add_contact_edittext_chat_username);
        assignedSpinner = (Spinner) findViewById(R.id.activity_add_contact_spinner_asigned);
        moreTextView = (TextView) findViewById(R.id.activity_add_contact_textview_more);
        phonesLayout = (LinearLayout) findViewById(R.id.activity_add_contact_listview_phones);

        List<String> spinnerArray = new ArrayList<>();

        for (TwilioPhoneNumber phoneNumber : phoneNumbers) {
            spinnerArray.add(phoneNumber.getPhoneNumber());
        }

        // Animates the row additions and removals done by onClick and onDeleteClicked.
        LayoutTransition layoutTransition =  new LayoutTransition();
        phonesLayout.setLayoutTransition(layoutTransition);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.view_add_contact_spinner_item_selected, spinnerArray);
        adapter.setDropDownViewResource(R.layout.view_add_contact_spinner_item);
        assignedSpinner.setAdapter(adapter);
        // A new contact starts with one row whose delete button is hidden, so at least that row
        // always stays; it is prefilled when the intent carried a number.
        if (contact == null) {
            AddPhoneItemView firstView = new AddPhoneItemView(this);
            firstView.hideDeleteButton();
            if (contactNumber != null) {
                firstView.setSubContact(new SubContact(contactNumber), true);
            }
            phonesLayout.addView(firstView, 0);
        } else {
            populateFromContact();
        }
        if (!TextUtils.isEmpty(chatUsername)) {
            chatUsernameEditText.setText(chatUsername);
        }
    }


    private void populateFromContact() {
        nameEditText.setText(contact.getName());

        for (SubContact subcontact : contact.getSubContacts()) {
            AddPhoneItemView view = new AddPhoneItemView(this);

            phonesLayout.addView(view);
            view.setSubContact(subcontact);
            // Finds the index with equals, so only the row for the first sub-contact loses its
            // delete button.
            if(Arrays.asList(contact.getSubContacts()).indexOf(subcontact) == 0){
                view.hideDeleteButton();
            }
            view.setOnDeleteClickListener(this);
        }

        // If several numbers share the token the last one is selected; if none match, the spinner
        // keeps its default selection.
        for (int i = 0; i < phoneNumbers.size(); i++) {
            if (TextUtils.equals(phoneNumbers.get(i).getToken(), contact.getDefaultPhone())) {
                assignedSpinner.setSelection(i);
            }
        }

        if (!TextUtils.isEmpty(contact.getPushChatUsername())) {
           chatUsernameEditText.setText(contact.getPushChatUsername());
        }
    }


    private void setListeners() {
        assignedSpinner.setOnItemSelectedListener(new AssignedPhoneSelectedListener(this));

        moreTextView.setOnClickListener(this);
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    @Override
    public void onResume() {
        BusProvider.getInstance().register(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    /**
     * Receives the saved contact from the bus, returns it to the calling screen as the result and
     * appends it to the cached contact list before closing.
     */
    @Subscribe
    public void contactCreated(Contact contact) {
        Bundle extras = new Bundle();
        extras.putSerializable("keyBundleContact", contact);
        Intent intent = new Intent();
        intent.putExtras(extras);
        setResult(RESULT_OK, intent);
        HeeHaw.getInstance().getContacts(this).add(contact);
        AnalyticsHelper.getInstance(this).trackContactSaved(true, HeeHaw.getInstance().getContacts(this).size());
        DialogHelper.dismissProgress();
        finish();
    }

    @Subscribe
    public void onApiError(ApiErrorEvent error) {
        DialogHelper.dismissProgress();
        ApiErrorHandler.handle(this, error);

        // Checks the token as well, because a failed create leaves a contact object without a
        // token and the screen is still adding.
        if (contact == null || contact.getToken() == null) {
            showActionBar(R.string.add_contact, R.string.contacts_done, this);
        } else {
            showActionBar(R.string.edit_existing, R.string.contacts_done, this);
        }
    }

    @Override
    public void onSave(int textResource) {
        // The name is required, and so is either a chat username or at least one filled, valid
        // phone row. This check already runs buildContactWrapper, which writes the form values
        // into contact.
        if (nameEditText.getText().length() == 0) {
            nameEditText.setError(getString(R.string.add_contact_error));
        } else if (chatUsernameEditText.getText().length() == 0 &&
                buildContactWrapper().getContact().getSubContacts().length == 0) {
            DialogHelper.showAlert(this, getString(R.string.add_contact_error_title), getString(R.string.add_contact_error_text));
        } else {
            DialogHelper.showProgress(this);
            showActionBarTitle(R.string.add_contact);
            ContactWrapper wrapper= buildContactWrapper();
            // No token means the contact was never stored on the server, so it is created;
            // otherwise it is updated under its token.
            if(wrapper.getContact().getToken() == null){
                ApiClient.getInstance(getApplication()).createContact(wrapper);
            }else{
                ApiClient.getInstance(getApplication()).updateContact(wrapper.getContact().getToken(), wrapper);
            }

        }
    }

    private ContactWrapper buildContactWrapper() {
        ArrayList<SubContact> subContacts = new ArrayList<>();

        if(contact == null){
            contact = new Contact();
        }
        // Rows that are empty or invalid are dropped without a message. For example, with three
        // rows where one is empty and one invalid, the contact gets one sub-contact.
        for (int i = 0; i < phonesLayout.getChildCount(); i++) {
            if (phonesLayout.getChildAt(i) instanceof AddPhoneItemView) {
                AddPhoneItemView view = (AddPhoneItemView) phonesLayout.getChildAt(i);
                if (view.isFilled() && view.isValid()) {
                    subContacts.add(view.getSubContact());
                }
            }

        }

        ContactWrapper wrapper = new ContactWrapper();
        contact.setName(nameEditText.getText().toString());
        String toPhone = null;
        // If no number matches, toPhone stays null and the default phone is cleared; if several
        // match, the last token wins.
        for (TwilioPhoneNumber phone : phoneNumbers) {
            if (selectedPhoneNumber.equals(phone.getPhoneNumber())) {
                toPhone = phone.getToken();
            }
        }
        contact.setDefaultPhone(toPhone);
        contact.setSubContacts(subContacts.toArray(new SubContact[subContacts.size()]));
        // An empty field leaves any chat username already on the contact unchanged.
        if (!TextUtils.isEmpty(chatUsernameEditText.getText())) {
            contact.setPushChatUsername(chatUsernameEditText.getText().toString());
        }
        wrapper.setContact(contact);
        return wrapper;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_add_contact_textview_more:
                // The limit counts every child of the layout. The new row goes just before the
                // last child, so that child stays at the end; e.g. at 5 children a click adds a
                // row, reaches 6 and hides the link.
                if (phonesLayout.getChildCount() < 6) {
                    AddPhoneItemView temp = new AddPhoneItemView(this);
                    temp.setOnDeleteClickListener(this);
                    phonesLayout.addView(temp, (phonesLayout.getChildCount() - 1));
                }
                if (phonesLayout.getChildCount() == 6 ){
                    moreTextView.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }

    @Override
    public void onDeleteClicked(View view) {
        // Removing any row drops the count below the limit, so the link to add rows appears again.
        phonesLayout.removeView(view);
        if (phonesLayout.getChildCount() < 6) {
            moreTextView.setVisibility(View.VISIBLE);
        }
    }
}
