/*
 * Serves several account settings on one screen, chosen by the integer extra "keyBundleSettings":
 * 0 changes the password, 1 lists and manages blocked numbers, 2 shows the plans layout, and 5
 * changes the email. onCreate picks the layout and initViews binds that mode's views, then
 * onButtonClicked acts on the same mode. Blocked numbers are fetched through ApiClient and arrive
 * as Otto bus events, which are handled only while the activity is registered between onResume and
 * onPause. Password and email changes are sent with updateUser2, and the screen finishes without
 * waiting for a reply.
 */
package com.landavex.heehaw.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.adapters.BlockedPhoneNumberAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.EditListener;
import com.landavex.heehaw.dialogs.InputType;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.BlockedPhoneNumberListener;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.net.SocketTimeoutException;
import java.util.ArrayList;

import javax.net.ssl.SSLHandshakeException;

import retrofit.RetrofitError;

public class SettingsActivity extends SecuredActivity implements EditListener, BlockedPhoneNumberListener, ActionBarItemListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Read once in onCreate and defaults to 0; values other than 0, 1, 2 and 5 set no layout.
     */
    private int mode;
    /**
     * Bound only for modes 0 and 5, where they hold the new and confirmation values of the
     * password or email.
     */
    private TextView firstField, secondField;
    ListView blockedNumbersList;
    /**
     * Stays null until the first blocked-number event arrives; onPause uses that to decide whether
     * to fetch again.
     */
    ArrayList<BlockedPhoneNumber> blockedNumbers;
    /**
     * Set in onPause when mode 1 has not yet received its list, because events posted while
     * unregistered are lost; onResume then fetches once more and clears it.
     */
    private boolean reloadBlockedNumbers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mode = getIntent().getIntExtra("keyBundleSettings", 0);

        // Mode 2 gets a layout here but no view binding in initViews.
        switch (this.mode) {
            case 0:
                setContentView(R.layout.activity_settings_password);
                showChoiceDialog(R.string.settings_title_password, R.string.settings_done, this);
                break;
            case 1:
                setContentView(R.layout.activity_settings_numbers);
                showChoiceDialog(R.string.settings_numbers, R.string.settings_add, this);
                break;
            case 2:
                setContentView(R.layout.activity_settings_plans);
                showChoiceDialog(R.string.settings_plans, R.string.settings_add, this);
                break;
            case 5:
                setContentView(R.layout.activity_settings_change_email);
                showChoiceDialog(R.string.change_email_address, R.string.settings_done, this);
                break;
        }

        initViews();

    }

    private void initViews() {
        switch (this.mode) {
            case 0:
                bindPasswordViews();
                break;
            case 1:
                bindBlockedNumbersViews();
                break;
            case 5:
                bindEmailViews();
                break;
        }

    }


    private void bindPasswordViews() {
        // setting views
        firstField = (TextView) findViewById(R.id.activity_settings_password_new_password);
        secondField = (TextView) findViewById(R.id.activity_settings_password_confirm_password);
    }

    private void bindEmailViews() {
        // setting views
        firstField = (TextView) findViewById(R.id.activity_settings_email_new_email);
        secondField = (TextView) findViewById(R.id.activity_settings_email_confirm_email);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registering before the possible refetch lets its result reach this activity.
        BusProvider.getBus().register(this);
        if (this.reloadBlockedNumbers) {
            this.reloadBlockedNumbers = false;
            ApiClient.getInstance(this).getBlockedContacts2();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        BusProvider.getBus().unregister(this);
        this.reloadBlockedNumbers = this.mode == 1 && this.blockedNumbers == null;
    }

    private void bindBlockedNumbersViews() {

        this.blockedNumbersList = (ListView) findViewById(R.id.activity_settings_numbers_lv_blocked);
        DialogManager.showLoading(this);
        // The loading dialog is dismissed by blockedNumbersAvailable or by the error handler.
        ApiClient.getInstance(this).getBlockedContacts2();
    }

    @Subscribe
    public void blockedNumberSingleAvailable(BlockedPhoneNumber blockedPhoneNumber) {
        // create the list and its adapter on the first number
        if (this.blockedNumbers == null) {
            this.blockedNumbers = new ArrayList<>();
            this.blockedNumbersList.setAdapter(new BlockedPhoneNumberAdapter(this, this.blockedNumbers, this));
        }
        // Later single events append to the list the adapter already holds, so
        // notifyDataSetChanged is enough to show them.
        this.blockedNumbers.add(blockedPhoneNumber);
        ((BaseAdapter) blockedNumbersList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Otto matches handlers by the posted object's class and generic types are erased, so any
     * posted ArrayList reaches this method and the element check below filters the rest. An empty
     * list keeps the current entries and only dismisses the loading dialog.
     */
    @Subscribe
    public void blockedNumbersAvailable(ArrayList<BlockedPhoneNumber> blockedPhoneNumbers) {

        // check if data is not a single object of type blockedPhoneNumber
        if (!blockedPhoneNumbers.isEmpty() && blockedPhoneNumbers.get(0) instanceof BlockedPhoneNumber) {
            this.blockedNumbers = new ArrayList<>();
            this.blockedNumbers.addAll(blockedPhoneNumbers);
            // A new list and adapter replace the old ones, dropping entries added by earlier
            // single events.
            this.blockedNumbersList.setAdapter(new BlockedPhoneNumberAdapter(this, this.blockedNumbers, this));
        }

        DialogManager.dismissDialog();
    }

    @Subscribe
    public void onWebServerErrorOrNetworkError(ErrorEvent errorEvent) {
        DialogManager.dismissDialog();
        if (errorEvent != null) {
            final RetrofitError retrofitError = errorEvent.getRetrofitError();

            // Only network errors are reported: a timeout or TLS handshake failure goes to
            // ServerErrorRunnable, anything else shows the no-connection dialog; other errors just
            // dismiss the loading dialog.
            if (retrofitError.isNetworkError()) {
                if (retrofitError.getCause() != null
                        && (retrofitError.getCause() instanceof SocketTimeoutException
                        || retrofitError.getCause() instanceof SSLHandshakeException)) {
                    runOnUiThread(new ServerErrorRunnable(this));
                } else {
                    DialogManager.showErrorDialog(this, getString(R.string.no_internet), getString(R.string.please_check_internet_connection_try_again));
                }

            }
        }

    }

    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }

    @Override
    public void onRightActionClicked() {

    }

    @Override
    public void onButtonClicked(int which) {
        switch (this.mode) {
            case 0:
                // Example: "abcd " and "abcd" match after trimming and the untrimmed first field
                // has 5 characters, so both checks pass; "abc" in both fields fails the length
                // check and flags both fields.
                if (fieldsMatch()) {
                    if (this.firstField.getText().toString().length() >= 4) {
                        String firstPass = AppUtils.encryptForAuth(this, this.firstField.getText().toString());
                        String secondPass = AppUtils.encryptForAuth(this, this.secondField.getText().toString());

                        // The email argument is null, so only the password pair is sent, still
                        // untrimmed; finish runs right after the request is issued.
                        ApiClient.getInstance(this).updateUser2(null, firstPass, secondPass);
                        finish();
                    } else {
                        this.firstField.setError(getString(R.string.error_empty_field));
                        this.secondField.setError(getString(R.string.error_empty_field));
                    }
                } else {
                    DialogManager.showErrorDialog(this, getString(R.string.oops), getString(R.string.error_match_password));
                }
                break;


            case 1:
                // The number typed into this dialog comes back through onTextEntered.
                DialogManager.showEditDialogWithMessage(this,
                        getString(R.string.dialog_block_title),
                        getString(R.string.please_include_country_code_in_your_number),
                        InputType.PHONE,
                        this);
                break;

            case 5:
                if (fieldsMatch()) {
                    // Example: "a@b" passes with 3 trimmed characters and "ab" fails; only the
                    // trimmed first field is passed on.
                    if (this.firstField.getText().toString().trim().length() >= 3) {
                        String firstEmail = this.firstField.getText().toString().trim();
                        String secondEmail = this.secondField.getText().toString();

                        changeEmail(firstEmail);

                        finish();
                    } else {
                        this.firstField.setError(getString(R.string.error_empty_field));
                        this.secondField.setError(getString(R.string.error_empty_field));
                    }
                } else {
                    DialogManager.showErrorDialog(this, getString(R.string.oops), getString(R.string.error_match_email));
                }
                break;
        }
    }

    private boolean fieldsMatch() {
        // The comparison is on trimmed text, so surrounding whitespace does not cause a mismatch.
        return this.firstField.getText().toString().trim().equals(this.secondField.getText().toString().trim());
    }


    /**
     * Issues the update, shows the toast and writes the new address to the default preferences
     * under "userEmail" without waiting for the request; commit writes synchronously.
     */
    private void changeEmail(String email) {
        ApiClient.getInstance(this).updateUser2(email, null, null);

        Toast.makeText(this, "Your email address was successfully changed to " + email + " for username: " + HeeHaw.getDataStore().getUser(this).getUsername(), Toast.LENGTH_LONG).show();

        // Update email in the preference
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("userEmail", email);
        editor.commit();
    }

    @Override
    public void onBlockedNumberSelected(BlockedPhoneNumber selectedNumber) {
        // BlockedNumberDialogCallback gets the activity and the selected number for the unblock
        // confirmation.
        DialogManager.showConfirmation(this, getString(R.string.settings_unblock),
                getString(R.string.settings_delete_blocked_number_message),
                new BlockedNumberDialogCallback(this, selectedNumber));
    }

    @Override
    public void onCancel2() {
        DialogManager.dismissDialog();
    }

    @Override
    public void onTextEntered(String number) {
        // The block request and the refetch are issued back to back; the refetched list reaches
        // blockedNumbersAvailable and replaces the shown list.
        ApiClient.getInstance(this).blockContact2(number);
        ApiClient.getInstance(this).getBlockedContacts2();
    }
}
