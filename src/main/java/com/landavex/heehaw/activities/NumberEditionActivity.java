/*
 * Edits one phone number's settings, passed in as a serialized extra. The number is first shown in
 * an edit fragment, and call forwarding or voicemail settings fragments are stacked on top with
 * the back stack. Fragment callbacks write name and forwarding changes straight into the number's
 * settings object. Saving shows a loading dialog and restarts loader 0, whose loader is built from
 * the edited number; onUserLoaded then either shows the returned error or replaces the stored user
 * and closes the screen. Bus registration runs only between onResume and onPause.
 */
package com.landavex.heehaw.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.fragments.number.CallSettingsFragment;
import com.landavex.heehaw.fragments.number.NumberEditionCallbacks;
import com.landavex.heehaw.fragments.number.NumberEditionFragment;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.loader.TwilioNumberSettingsLoader;
import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.hmp.release.R;

public class NumberEditionActivity extends SecuredActivity implements
        NumberEditionCallbacks, ActionBarItemListener {

    private static final String TAG = NumberEditionActivity.class
            .getSimpleName();
    /**
     * Shared by the callbacks, the fragments' arguments and the loader, so edits made through the
     * callbacks are what the loader receives.
     */
    private TwilioPhoneNumber phoneNumber;
    private CallSettingsFragment settingsFragment;

    @Override
    public void onNameChanged(String newName) {
        // onCreate makes sure the settings are never null, so this call does not need a null
        // check.
        phoneNumber.getNumberSettings().setName(newName);
    }

    @Override
    public void onCallForwardingChanged(String newCallFwdNumber) {
        phoneNumber.getNumberSettings().setCallForwardingNumber(
                newCallFwdNumber);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showChoiceDialog(R.string.settings_number,
                R.string.settings_voicemail_done, this);
        setContentView(R.layout.activity_number_edition);

        // The number must arrive under "keyTwilioNumber"; with no number the activity finishes
        // without showing anything.
        this.phoneNumber = (TwilioPhoneNumber) getIntent().getExtras()
                .getSerializable("keyTwilioNumber");

        if (phoneNumber == null) {
            finish(); // No phone number to edit
        } else {
            if (phoneNumber.getNumberSettings() == null) {
                phoneNumber.setNumberSettings(new PhoneNumberSettings());
            }

            Log.d(TAG, "Editing Phone Number " + phoneNumber);
            showEditFragment();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    private void showEditFragment() {
        Fragment frag = new NumberEditionFragment();
        Bundle fragArgs = new Bundle();
        fragArgs.putSerializable("keyTwilioNumber", phoneNumber);
        frag.setArguments(fragArgs);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.activity_number_edition_container, frag);
        ft.commit();
    }

    public void showCallSettings() {
        Fragment frag = createSettingsFragment(1);
        showSettingsFragment(frag);
    }

    public void showVoicemailSettings() {
        Fragment frag = createSettingsFragment(0);
        showSettingsFragment(frag);
    }

    /**
     * A settingsType of 0 opens voicemail settings and 1 opens call forwarding. The created fragment
     * stays in settingsFragment for validation on save.
     */
    private Fragment createSettingsFragment(int settingsType) {
        // Once a settings fragment is made it stays in this field, so every later save checks its
        // forward number.
        settingsFragment = new CallSettingsFragment();
        Bundle fragArgs = new Bundle();
        fragArgs.putInt("keyBundleSttingsNumber", settingsType);
        fragArgs.putSerializable("keyTwilioNumber", phoneNumber);
        settingsFragment.setArguments(fragArgs);
        return settingsFragment;
    }

    private void showSettingsFragment(Fragment fragment) {
        // Accept id 0 is passed while a settings fragment is on top.
        showChoiceDialog(R.string.settings_number, 0, this);
        FragmentTransaction transaction = getFragmentManager()
                .beginTransaction();
        // Added rather than replaced and put on the back stack, so back removes it and shows the
        // edit fragment underneath.
        transaction.add(R.id.activity_number_edition_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onLeftActionClicked() {
        // Pops the top settings fragment and then restores the done button that onCreate set.
        onBackPressed();
        showChoiceDialog(R.string.settings_number,
                R.string.settings_voicemail_done, this);
    }

    @Override
    public void onButtonClicked(int buttonId) {
        // With a settings fragment present, an invalid forward number stops the save and no
        // loading dialog is shown.
        if (settingsFragment != null) {
            if (settingsFragment.isForwardNumberValid()) {
                DialogManager.showLoading(this);
                // restartLoader drops any earlier load, so each save builds a new loader from the
                // number's current state.
                getLoaderManager().restartLoader(0, null, this);
            }
        } else {
            DialogManager.showLoading(this);
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public Loader<User> onCreateLoader(int id, Bundle args) {
        return new TwilioNumberSettingsLoader(this, phoneNumber);
    }

    public void onUserLoaded(Loader<User> loader, User user) {
        // The loading dialog from onButtonClicked is dismissed in every case; a null user leaves
        // the screen open.
        DialogManager.dismissDialog();

        if (user != null) {
            if (user.getError() != null) {
                ErrorHandler2.showRetrofitError(this, user.getError());
            } else {
                // The whole data store is cleared before the returned user is saved, then the
                // activity finishes.
                HeeHaw.getDataStore().clear();
                HeeHaw.getDataStore().saveUser(this, user);
                finish();
            }
        }

    }
}
