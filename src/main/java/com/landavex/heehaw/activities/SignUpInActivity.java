/*
 * Runs sign-in and sign-up by hosting the login, registration, phone-number and code-entry
 * fragments in one container and moving between them from their callbacks. Successful validation
 * reaches onPhoneNumberRequired, which stores the user and settings, picks a default currency for
 * new registrations and registers the push device. The device registration result arrives as a
 * PushDevice event on the Otto bus, and onDeviceRegistered starts the next screen in a new task.
 * isLogin is shared state that decides whether registration tracking runs and which screen comes
 * next, so it must be set before that event arrives.
 */
package com.landavex.heehaw.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.auth.CodeVerificationCallback;
import com.landavex.heehaw.auth.InputCodeFragment;
import com.landavex.heehaw.auth.InputPhoneNumberCallback;
import com.landavex.heehaw.auth.LoginFragment;
import com.landavex.heehaw.auth.PhoneNumberFragment;
import com.landavex.heehaw.auth.RegistrationFragment;
import com.landavex.heehaw.model.PushDevice;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.model.UserSettingsContainer;
import com.landavex.heehaw.twilio.services.CapabilityTokenService;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.HeeHowActionBar;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.DataCollectorManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Currency;

public class SignUpInActivity extends Activity implements CodeVerificationCallback, InputPhoneNumberCallback, PhoneNumberPickerListener {

    private static final String TAG = SignUpInActivity.class.getSimpleName();
    private HeeHowActionBar actionBar;
    /**
     * From the "signActionKey" extra: 1 login, 2 registration, 3 code entry, 4 phone number; it
     * picks both the first fragment and the action bar title.
     */
    private int signAction;
    /**
     * True after login and for sign action 1 or an unlisted value; false after code verification.
     * Written by setupActionBar, onLoggedIn and onPhoneNumberRequired.
     */
    private boolean isLogin;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sing_up_in);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Fragments and the action bar are set up only on first creation; after recreation the
        // fragment manager restores the existing fragment.
        if (savedInstanceState == null) {
            if (getIntent().getExtras() != null) {
                // Defaults to 1, the login fragment, when extras exist but lack this key.
                this.signAction = getIntent().getIntExtra("signActionKey", 1);
                switch (this.signAction) {
                    case 1:
                        getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, new LoginFragment())
                                .commit();
                        break;
                    case 2:
                        getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, new RegistrationFragment())
                                .commit();

                        break;
                    case 3:
                        getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, new InputCodeFragment())
                                .commit();
                        break;
                    case 4:
                        getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, new PhoneNumberFragment())
                                .commit();
                        break;
                    default:
                        getFragmentManager()
                                .beginTransaction()
                                .add(R.id.container, new LoginFragment())
                                .commit();
                        break;
                }
            } else {
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.container, new LoginFragment())
                        .commit();
            }

            setupActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // onDeviceRegistered is delivered only while registered, so a reply arriving while paused
        // is not handled here.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        BusProvider.getBus().unregister(this);
    }

    private void setupActionBar() {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        this.actionBar = new HeeHowActionBar(this);
        this.actionBar.setActionBarListener(this);

        // Case 1 and the default also set isLogin to true; the other cases leave it unchanged.
        switch (this.signAction) {
            case 1:
                this.isLogin = true;
                this.actionBar.showBackWithTitleResId(R.string.login_min);
                break;
            case 2:
                this.actionBar.showBackWithTitleResId(R.string.title_activity_register);
                break;
            case 3:
                this.actionBar.showTitleResId(R.string.confirmation_code);
                break;
            case 4:
                this.actionBar.showTitleResId(R.string.your_phone_number);
                this.actionBar.invalidate();
                break;
            default:
                this.isLogin = true;
                this.actionBar.showBackWithTitleResId(R.string.login_min);
                break;
        }

        getActionBar().setCustomView(this.actionBar);
    }


    /**
     * Callback from the login fragment; continues with the user's validation status.
     *
     * @param user
     */
    @Override
    public void onLoggedIn(User user) {
        // isLogin is set before validation so that the later device registration routes to
        // NavigationManagerActivity.
        this.isLogin = true;
        onPhoneNumberValidated(user);
    }


    private void registerDataCollector(User user) {
        DataCollectorManager.getInstance(this).setEmail(user.getEmail());
    }


    @Override
    public void onPhoneNumberRequired(User user, boolean isLogin) {
        Log.d(TAG, "##### onPostValidation isLogin " + isLogin);

        // A null user is ignored.
        if (user != null) {
            registerDataCollector(user);
            this.isLogin = isLogin;

            startService(new Intent(getApplicationContext(), CapabilityTokenService.class));

            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Server settings are copied into preferences when present; for a new registration the
            // currency written here is replaced below.
            if (user.getUserSettingsContainer() != null) {
                prefsEditor.putString("exchangeRateCurrency", user.getUserSettingsContainer().getCurrencyIso());
                prefsEditor.putBoolean("silentActivated", user.getUserSettingsContainer().isSilence());
                prefsEditor.putBoolean("vibrateActivated", user.getUserSettingsContainer().isVibrate());
            }
            prefsEditor.commit();

            // For a new registration, the currency follows the device locale if it appears in
            // available_currencies, else "USD". Currency.getInstance throws
            // IllegalArgumentException for a locale without a supported country, which gives "USD".
            if (!isLogin) {
                Currency currency = null;
                try {
                    currency = Currency.getInstance(getResources().getConfiguration().locale);
                } catch (IllegalArgumentException e) {
                    Log.w(TAG, "No currency for device locale", e);
                }

                String[] currencyArray = getResources().getStringArray(R.array.available_currencies);

                String currencyIso = "USD";

                // Example: a locale whose currency is EUR gives "EUR" only if the array holds it
                // in any letter case, keeping the array's spelling; a null currency matches
                // nothing and leaves "USD".
                for (String currencyCode : currencyArray) {
                    if (currency != null && currencyCode.equalsIgnoreCase(currency.getCurrencyCode())) {
                        currencyIso = currencyCode;
                        break;
                    }
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("exchangeRateCurrency", currencyIso);
                editor.commit();

                // The chosen currency is also sent as the new user's settings.
                ApiClient.getInstance(this).putUserSettings2(new UserSettingsContainer(false, false, currencyIso));
            }

            // The user is saved before the push registration starts.
            HeeHaw.getDataStore().saveUser(this, user);

            registerPushDevice();
        }
    }

    private void registerPushDevice() {
        Log.d(TAG, "#### registerPushDevice");
        // This loading dialog is dismissed in onDeviceRegistered.
        DialogManager.showLoading(this);
        PushDevice pushDevice = new PushDevice();
        // An empty device id is sent when no push token is stored under "prefsPushToken".
        pushDevice.setDeviceId(prefs.getString("prefsPushToken", ""));
        pushDevice.setOsType(getString(R.string.os_name));
        pushDevice.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));

        ApiClient.getInstance(this).registerPushDevice2(pushDevice);
    }

    /**
     * Finish this activity and start the next screen
     */
    @Subscribe
    public void onDeviceRegistered(PushDevice pushDevice) {

        Log.d(TAG, "#### onDeviceRegistered");
        Intent intent = new Intent();

        // Registrations are tracked; logins are not.
        if (!isLogin) {
            // track
            AnalyticsTracker.getInstance(this).trackRegistration();
        }

        // New users go to FirstTimeActivity with the free-trial flag, while logins are redirected
        // below to NavigationManagerActivity with the tutorial flags marked done.
        intent.putExtra("keyBundleFreeTrial", true);
        intent.setClass(this, FirstTimeActivity.class);

        if (isLogin) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("tutorialChatActivationDone", true);
            editor.putBoolean("tutorialChatListDone", true);
            editor.putBoolean("tutorialDone", true);
            editor.commit();
            intent.setClass(this, NavigationManagerActivity.class);
        }

        // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so back does
        // not return to sign-in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        SharedPreferences.Editor editor = prefs.edit();

        // tutorialDone is written as true on both paths.
        editor.putBoolean("tutorialDone", true);
        editor.commit();

        DialogManager.dismissDialog();

        startActivity(intent);
        finish();
    }

    @Override
    public void onPhoneNumberValidated(User user) {
        Log.d(TAG, "#### onRegistrationSuccess");

        // Re-applies the action bar for the original signAction, which for login also sets
        // isLogin.
        setupActionBar();

        // Status 1 shows PhoneNumberFragment, 2 shows InputCodeFragment, 3 continues to
        // onPhoneNumberRequired; any other value restarts from SplashActivity.
        switch (user.getValidationStatus()) {
            case 1:
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new PhoneNumberFragment())
                        .commit();
                break;
            case 2:
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, new InputCodeFragment())
                        .commit();
                break;
            case 3:
                onPhoneNumberRequired(user, isLogin);
                break;
            default:
                startActivity(new Intent(this, SplashActivity.class));
                finish();
                break;
        }
    }

    @Override
    public void onCodeVerified(User user) {
        Log.d(TAG, "#### onCodeValidated");

        // Marks the user as validated; passing false next sends the flow down the registration
        // path, with a default currency and tracking.
        this.prefs.edit().putBoolean("prefsUserValidated", true).commit();

        onPhoneNumberRequired(user, false);
    }

    @Override
    public void onResendRequested() {
        // Swaps back to the phone number fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new PhoneNumberFragment())
                .commit();
    }


    /**
     * onItemSelected and onCancel have no effect here.
     */
    @Override
    public void onItemSelected(int action) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onLeftActionClicked() {
        // finish also runs after onBackPressed so that the activity is closed.
        onBackPressed();
        finish();
    }

    @Override
    public void onRightActionClicked() {
    }

    /**
     * The picker callbacks from this point on are required by PhoneNumberPickerListener but have
     * no effect in this activity.
     */
    @Override
    public void showNumberPicker(int titleId, int messageId, int buttonId, ActionBarItemListener itemListener,
            PhoneNumberActionListener actionListener) {
    }

    @Override
    public void onItemRemoved(int position) {
    }

    @Override
    public void showAvailableNumbers(ArrayList<TwilioPhoneNumber> numbers, TwilioNumberActionListener listener) {
    }

    @Override
    public void showError(int resId) {
    }

    @Override
    public void showAvailableNumbersAt(ArrayList<TwilioPhoneNumber> numbers, TwilioNumberActionListener listener,
            int titleId) {
    }

    @Override
    public void showAreaCodes(int titleId, PhoneNumberActionListener listener, int value) {
    }

    @Override
    public void showNumberList(int titleId, int buttonId, ActionBarItemListener itemListener,
            PhoneNumberActionListener actionListener) {
    }

    @Override
    public void showPurchaseDialog(boolean enabled, int titleId, int buttonId, ActionBarItemListener itemListener,
            PhoneNumberActionListener actionListener) {
    }
}
