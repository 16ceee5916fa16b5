/*
 * Runs the first-time flow: it hosts FirstTimeFragment under a custom HeeHowActionBar and lets the
 * fragment drive that bar through the FirstTimeCallbacks methods. A ProductPurchaseLoader built
 * from the product, the chosen number and the device key delivers a User; onUserLoaded saves it,
 * takes the first allocated number and opens a rename dialog. The rename reply stores the name
 * locally and through ApiClient before opening NavigationManagerActivity with keyComesFromTrial,
 * while skipping goes to the dialer and picking a number goes to the purchase flow.
 */
package com.landavex.heehaw.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.RenamePhoneListener;
import com.landavex.heehaw.fragments.FirstTimeCallbacks;
import com.landavex.heehaw.fragments.FirstTimeFragment;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.loader.ProductPurchaseLoader;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.HeeHowActionBar;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class FirstTimeActivity extends Activity implements LoaderManager.LoaderCallbacks,
        RenamePhoneListener,
        FirstTimeCallbacks,
        PhoneNumberPickerListener {

    private static final String TAG = FirstTimeActivity.class.getSimpleName();

    // Unified action bar
    protected HeeHowActionBar actionBar;
    /**
     * The first allocated number of the loaded user; it is passed to the rename dialog and renamed
     * in onRenamed, and it stays null when the user has no allocated numbers.
     */
    private TwilioPhoneNumber phoneNumber;
    private Product product;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw loader callback casts the result to User and hands it on, so the loader must
        // deliver a User or null.
        onUserLoaded(loader, (User) data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_trial);
        // The action bar is created before the fragment is added, because every show* callback the
        // fragment makes writes into it.
        setupActionBar();

        // On recreation the framework restores the fragment itself, so it is only added on a fresh
        // start to avoid a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.content_frame, new FirstTimeFragment()).commit();
        }

    }

    @Override
    public void onItemSelected(int itemRemoved) {
        // No - op
    }

    @Override
    public void onLeftActionClicked() {
        // Back is only triggered while the bar shows its navigation, so tapping the left slot
        // while navigation is hidden does nothing.
        if (!actionBar.isNavigationHidden()) {
            onBackPressed();
        }
    }

    /**
     * Opens the dialer
     */
    @Override
    public void onSkipped() {
        finish();
        Intent intent = new Intent(this, DialerActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPurchase(Product product, Country country, StatePurchase statePurchase) {
        // No - op
    }

    @Override
    public void onPhoneNumberPicked(TwilioPhoneNumber phoneNumber) {
        // no-op
    }

    @Override
    public void onPickNumber() {
        Intent purchaseNumberIntent = new Intent(this, PurchaseFlowActivity.class);
        startActivity(purchaseNumberIntent);
    }

    @Override
    public Loader<User> onCreateLoader(int id, Bundle args) {
        String deviceKey = AppUtils.getDeviceKey(this);
        String number = phoneNumber != null ? phoneNumber.getPhoneNumber() : null;
        // The number is sent only when one is already known; otherwise the loader receives null
        // for it.
        return new ProductPurchaseLoader(this, product, number, null, deviceKey);
    }

    public void onUserLoaded(Loader<User> loader, User user) {
        // The progress dialog closes in both outcomes; a null user means the purchase failed and
        // only an error message is shown.
        DialogManager.dismissDialog();
        if (user != null) {
            Log.d(TAG, "Has user phone numbers? " + (user.getAllocatedPhoneNumbers() != null));
            if (user.getAllocatedPhoneNumbers() != null) {
                AnalyticsTracker.getInstance(this)
                        .trackFreeTrial(((TwilioPhoneNumber) user.getAllocatedPhoneNumbers().get(0)).getCountryCode());
                phoneNumber = (TwilioPhoneNumber) user.getAllocatedPhoneNumbers().get(0);
            }
            HeeHaw.getDataStore().saveUser(this, user);
            // The rename dialog appears even when the user has no allocated numbers, and then it
            // receives a null number.
            DialogManager.showPhoneNumberDialogFlag(this, phoneNumber, this, true);
        } else {
            // Phone number couldn't be bought
            ErrorHandler2.showMessage(this, getString(R.string.error_could_not_buy_phone));
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // No - op
    }

    @Override
    public void onRenamed(String name) {
        PhoneNumberSettings settings = new PhoneNumberSettings();
        settings.setName(name);
        // The name is only saved to a number when one exists, but the flow moves on to the home
        // screen either way.
        if (phoneNumber != null) {
            phoneNumber.setNumberSettings(settings);
            ApiClient.getInstance(this).putNumberSettings2(phoneNumber.getToken(), name, false, null);
        }
        Log.d(TAG, "FreeTrial finished. Moving to Home");
        Intent intent = new Intent(this, NavigationManagerActivity.class);
        intent.putExtra("keyComesFromTrial", true);
        startActivity(intent);
        // Finishing after starting the home screen removes the first-time screen from the back
        // stack, so back does not return here.
        this.finish();
    }

    @Override
    public void onCancel3() {
        // Unlike onRenamed, this opens the home screen without the keyComesFromTrial flag and
        // without finishing this activity.
        startActivity(new Intent(this, NavigationManagerActivity.class));
    }

    @Override
    public void onRightActionClicked() {
        // No - op
    }

    @Override
    public void onCancel() {
        // No - op
    }

    @Override
    public void onItemRemoved(int itemRemoved) {
        actionBar.showBackWithTitleResId(itemRemoved);
    }

    @Override
    public void showAvailableNumbers(ArrayList<TwilioPhoneNumber> phoneNumbers,
                                     TwilioNumberActionListener listener) {
        actionBar.showPhoneNumberSpinner(phoneNumbers, listener);
    }

    @Override
    public void showError(int error) {
        actionBar.showTitleResId(error);
    }

    @Override
    public void showAvailableNumbersAt(ArrayList<TwilioPhoneNumber> phoneNumbers,
                                       TwilioNumberActionListener listener,
                                       int index) {
        actionBar.showPhoneNumberSpinnerWithIcon(phoneNumbers, listener, index);
    }

    @Override
    public void showAreaCodes(int hint, PhoneNumberActionListener listener, int spinnerKey) {
        actionBar.showSearchField(hint, listener, spinnerKey);
    }

    @Override
    public void showNumberList(int errorString, int icon, ActionBarItemListener listener,
                               PhoneNumberActionListener listener2) {
        actionBar.showRightIconAction(false, errorString, icon, listener, listener2);
    }

    @Override
    public void showPurchaseDialog(boolean isError, int title, int icon, ActionBarItemListener listener, PhoneNumberActionListener listener2) {
        actionBar.showRightIconAction(isError, title, icon, listener, listener2);
    }

    @Override
    public void showNumberPicker(int errorString, int icon, int index, ActionBarItemListener listener,
                                 PhoneNumberActionListener listener2) {
        // The index argument is not forwarded; the bar's icon action receives only the title, icon
        // and both listeners.
        actionBar.showIconAction(errorString, icon, listener, listener2);
    }

    protected void setupActionBar() {
        // Action Bar Customization
        ActionBar actionBarO = getActionBar();
        // Only the custom view is displayed, so the HeeHowActionBar set below takes the whole bar.
        actionBarO.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar = new HeeHowActionBar(this);
        actionBar.setActionBarListener(this);
        actionBarO.setCustomView(actionBar);
    }

}
