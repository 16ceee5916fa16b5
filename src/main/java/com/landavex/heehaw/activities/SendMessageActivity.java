/*
 * Composes an SMS to a picked contact or typed number, sends it after a confirmation step, and
 * shows sent and incoming messages as bubbles. onSend builds the SMS and sendMessage picks the
 * recipient, keeps the message in pendingSms and asks TwilioApiClient for a confirmation. The
 * answer arrives as a Confirmation on the Otto bus, and authorizationReceived either shows an
 * error or calls ApiClient.sendSMS2 and appends the outgoing bubble. Bus handlers are registered
 * only between onResume and onPause, so events posted while paused are not delivered here.
 */
package com.landavex.heehaw.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.SubContactListener;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.Confirmation;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SMS;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.Home.HistoricalItem;
import com.landavex.heehaw.twilio.api.TwilioApiClient;
import com.landavex.heehaw.views.home.MessageItemView;
import com.landavex.heehaw.views.home.SendMessageListener;
import com.landavex.heehaw.views.home.SendMessageView;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class SendMessageActivity extends SecuredActivity implements View.OnClickListener, SubContactListener, SendMessageListener {

    private static final String TAG = SendMessageActivity.class.getSimpleName();

    /**
     * Holds the message between the confirmation request and the Confirmation event; cleared once
     * that event is handled, so a later Confirmation without a new send does nothing.
     */
    private SMS pendingSms;
    /**
     * When non-null, its phone number takes precedence over the text typed in toField.
     */
    private SubContact subContact;
    private Contact contact;
    private EditText toField;
    private SendMessageView messageView;
    private LinearLayout messageContainer;
    private View agendaButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_message);
        onItemRemoved(R.string.activity_message_title);

        readExtras();
        findViews();
        prefillRecipient();
        setListeners();

    }



    /**
     * Either extra may be absent; the matching field then stays null until a contact is picked.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("keyBundleContact")) {
                this.contact = (Contact) extras.getSerializable("keyBundleContact");
            }
            if (extras.containsKey("keyBundleSubContact")) {
                this.subContact = (SubContact) extras.getSerializable("keyBundleSubContact");
            }
        }
    }

    private void findViews() {
        messageView = (SendMessageView) findViewById(R.id.activity_send_message_smv);
        agendaButton = findViewById(R.id.activity_send_message_iv_agenda);
        toField = (EditText) findViewById(R.id.activity_send_message_et_to);
        messageContainer = (LinearLayout) findViewById(R.id.activity_send_message_ll_container);
    }

    /**
     * A contact passed in by the caller fixes the recipient, so the picker button is hidden.
     */
    private void prefillRecipient() {
        if (contact != null) {
            this.agendaButton.setVisibility(View.GONE);
            this.toField.setText(contact.getName());
        }
    }

    private void setListeners() {
        this.messageView.setListener(this);
        this.agendaButton.setOnClickListener(this);
    }

    @Override
    public void onSend(String message) {
        Log.d(TAG, "#### onSendClicked");
        // Sends only when checkPhoneNumberStatus returns 0 and a number is selected; otherwise the
        // tap has no effect.
        if (AppUtils.checkPhoneNumberStatus(this) == 0 && HeeHaw.getDataStore().getSelectedPhoneNumber(this) != null) {
            SMS sms = new SMS();
            sms.setBody(message);
            // This recipient is provisional: sendMessage overwrites it with the sub-contact
            // number, the typed text or null.
            sms.setTo(HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber());
            sendMessage(sms);
        }
    }

    @Override
    public void onTextEntered() {
    }

    @Override
    public void onTextCleared() {
    }

    private void sendMessage(SMS message) {

        Log.d(TAG, "#### sendMessage");
        // The loading dialog stays up until one of the bus handlers dismisses it.
        DialogManager.showLoading(this);

        String to = null;
        // Example: with subContact set, its number is used even if the field holds other text;
        // with no subContact and an empty field, to stays null and the error dialog is shown.
        if (subContact != null) {
            to = subContact.getPhoneNumber();
        } else if (!TextUtils.isEmpty(toField.getText())) {
            to = toField.getText().toString();
        }

        message.setTo(to);
        this.pendingSms = message;

        if (to != null && HeeHaw.getDataStore().getSelectedPhoneNumber(this) != null) {

            String from = HeeHaw.getDataStore().getSelectedPhoneNumber(this).getmPhoneNumber();

            // The outcome comes back asynchronously as a Confirmation on the bus rather than as a
            // return value.
            TwilioApiClient.getInstance(this).requestConfirmation("sms", from, pendingSms.getTo());

        } else {
            DialogManager.showErrorDialog(this, getString(R.string.error), getString(R.string.error_select_contact_or_number));
        }
    }


    @Override
    protected void onPause() {
        BusProvider.getBus().unregister(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here pairs with the unregister in onPause, so the bus does not hold the
        // activity while it is paused.
        BusProvider.getBus().register(this);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput shows the keyboard if it is hidden and hides it if it is shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_send_message_iv_agenda:
                openContactPicker();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onIncomingSMS(HistoricalItem m) {
        // Incoming messages pass true to setData, while the bubbles for sent messages in
        // authorizationReceived pass false.
        MessageItemView messageItemView = new MessageItemView(this);
        messageItemView.setData(m.getContentMessage(), m.getDate(), true);
        messageContainer.addView(messageItemView);
    }

    /**
     * With an Object parameter, every event posted on the bus while registered reaches this
     * handler and dismisses the dialog. ErrorEvent and Confirmation are skipped: their own
     * handlers show a message that must stay up.
     */
    @Subscribe
    public void smsSent(Object message) {
        if (!(message instanceof ErrorEvent) && !(message instanceof Confirmation)) {
            DialogManager.dismissDialog();
        }
    }

    @Subscribe
    public void authorizationReceived(Confirmation authorization) {
        Log.d(TAG, "#### authorizationReceived");

        // The pending SMS is copied and cleared before branching, so a duplicate Confirmation
        // finds null and is ignored.
        if (pendingSms != null) {
            SMS message = new SMS();
            message.setBody(pendingSms.getBody());
            message.setTo(pendingSms.getTo());
            pendingSms = null;

            DialogManager.dismissDialog();
            // -1 reports the recipient as not valid, 0 as not authorized and 1 sends; any other
            // value only dismisses the loading dialog.
            switch (authorization.isConfirmation()) {
                case -1:
                    ErrorHandler2.showMessage(this, getString(R.string.error_call_number_not_valid, message.getTo()));
                    break;
                case 0:
                    ErrorHandler2.showMessage(this, getString(R.string.not_authorized));
                    break;

                case 1:
                    if (HeeHaw.getDataStore().getSelectedPhoneNumber(this) != null) {
                        Log.d(TAG, "#### Calling API");
                        // The selected number's token is passed with the message; the bubble is
                        // appended right after the request is issued, stamped with the current
                        // time, without waiting for a response.
                        ApiClient.getInstance(this).sendSMS2(HeeHaw.getDataStore().getSelectedPhoneNumber(this).getToken(), message);
                        MessageItemView messageItemView = new MessageItemView(this);
                        messageItemView.setData(message.getBody(), new Date(), false);
                        messageContainer.addView(messageItemView);
                    }
                    break;
                default:
                    break;
            }


        }
    }

    @Subscribe
    public void onApiError(ErrorEvent errorEvent) {
        // The dialog is dismissed here because smsSent skips ErrorEvent.
        DialogManager.dismissDialog();

        ErrorHandler2.showErrorEvent(this, errorEvent);
    }


    private void openContactPicker() {
        Intent intent = new Intent(this, SelectContactActivity.class);
        intent.putExtra("isForSelection", true);
        // Request code 101 is matched in onActivityResult; isForSelection is read by
        // SelectContactActivity and passed on to its fragment.
        startActivityForResult(intent, 101);
    }

    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                if (resultCode == RESULT_OK) {
                    // Results without a "contact" extra, as when the picker returns no
                    // sub-contact, leave the current recipient unchanged.
                    if (data != null && data.getSerializableExtra("contact") != null) {
                        this.contact = (Contact) data.getSerializableExtra("contact");
                        this.subContact = (SubContact) data.getSerializableExtra("subContact");
                        this.toField.setText(contact.getName());
                    }
                }
                break;
            default:

        }
    }

    @Override
    public void onSubContactSelected(Contact contact, SubContact subContact) {
        // Only the sub-contact is stored; contact and toField keep their values.
        this.subContact = subContact;
    }
}
