/*
 * Base for screens that need a signed-in user. Each resume sends the user to SplashActivity when
 * the auth token or username preference is missing; otherwise it may load the current user and
 * open the PIN screen. The user is loaded with CurrentUserLoader on the first resume in the
 * process, or when no user is cached. onUserLoaded saves a valid result and posts it on the event
 * bus for subclasses. A custom HeeHowActionBar is built in onCreate and the listener methods
 * forward to it, so subclasses may use actionBar only after super.onCreate.
 */
package com.landavex.heehaw.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.helpers.ActivityTracker;
import com.landavex.heehaw.loader.CurrentUserLoader;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.HeeHowActionBar;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.pelvonia.sdk.ChatPreferences;

import java.util.ArrayList;

public class SecuredActivity extends Activity implements
        LoaderManager.LoaderCallbacks, PhoneNumberPickerListener {

    private static final String TAG = SecuredActivity.class.getSimpleName();
    public HeeHowActionBar actionBar;
    /**
     * Static, so the user is reloaded on the first resume of any subclass in the process, and
     * after that only when none is cached.
     */
    private static boolean firstLaunch = true;
    /**
     * The user that is logged in
     */
    protected User user;
    /**
     * Shared by all instances and filled lazily by isLoggedIn.
     */
    protected static SharedPreferences prefs;
    /**
     * True between onResume and onPause; subclasses check it before committing fragment
     * transactions.
     */
    protected boolean resumed;


    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onUserLoaded(loader, (User) data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumed = true;
        if (!isLoggedIn()) {
            startActivity(new Intent(this, SplashActivity.class));
            finish();
        } else {
            if (HeeHaw.getDataStore().getUser(this) == null || firstLaunch) {
                firstLaunch = false;
                // Reset the notification preferences before loading the user.
                resetSoundPreferences();

                // Loader id 0 is reused if it already exists; its result comes back through
                // onLoadFinished to onUserLoaded.
                getLoaderManager().initLoader(0, null, this);
            }

            new ChatPreferences(this);

            if (isLoggedIn()) {
                user = HeeHaw.getDataStore().getUser(this);
                // prefs was set by the isLoggedIn call above. The PIN screen opens only when a
                // check is pending, is not suppressed and a PIN is stored. The suppression is
                // cleared right after, so it covers a single resume.
                if (ActivityTracker.isPinCheckPending() && !ActivityTracker.isPinCheckSuppressed()
                        && prefs.contains("pinActivated")) {
                    startActivity(new Intent(this, SecurePinActivity.class));
                    ActivityTracker.setPinCheckPending(false);
                }
                ActivityTracker.setPinCheckSuppressed(false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Both the auth token and the username must be stored; if either is missing, the user counts
     * as signed out.
     */
    private boolean isLoggedIn() {
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return prefs.contains("authToken") &&
                prefs.contains("username");
    }

    @Override
    public void onItemSelected(int position) {
        actionBar.showDrawerWithTitle(position);
    }

    @Override
    public void onLeftActionClicked() {
    }

    @Override
    public void onRightActionClicked() {

    }

    @Override
    public void onCancel() {
    	
    }

    @Override
    public void onItemRemoved(int position) {
        actionBar.showBackWithTitleResId(position);
    }

    public void setActionBarTitle(String title) {
        actionBar.setTitle(title);
    }

    @Override
    public void showAvailableNumbers(ArrayList<TwilioPhoneNumber> allocatedPhoneNumbers, TwilioNumberActionListener twilioNumberActionListener) {
        actionBar.showPhoneNumberSpinner(allocatedPhoneNumbers, twilioNumberActionListener);
    }

    @Override
    public void showError(int resId) {
        actionBar.showTitleResId(resId);
    }

    @Override
    public void showAvailableNumbersAt(ArrayList<TwilioPhoneNumber> allocatedPhoneNumbers, TwilioNumberActionListener twilioNumberActionListener, int position) {
        actionBar.showPhoneNumberSpinnerWithIcon(allocatedPhoneNumbers, twilioNumberActionListener, position);
    }

    public void showChoiceDialog(int titleResId, int messageResId, ActionBarItemListener actionBarItemListener) {
        actionBar.showDoneAction(titleResId, messageResId, actionBarItemListener);
    }

    @Override
    public void showAreaCodes(int id, PhoneNumberActionListener phoneNumberActionListener, int hintId) {
        actionBar.showSearchField(id, phoneNumberActionListener, hintId);
    }

    @Override
    public void showNumberList(int iconResId, int titleResId,
            ActionBarItemListener actionBarItemListener,
            PhoneNumberActionListener phoneNumberActionListener) {
        actionBar.showRightIconAction(false, iconResId, titleResId, actionBarItemListener, phoneNumberActionListener);
    }

    @Override
    public void showPurchaseDialog(boolean showIcon, int iconResId, int titleResId,
            ActionBarItemListener actionBarItemListener,
            PhoneNumberActionListener phoneNumberActionListener) {
        actionBar.showRightIconAction(showIcon, iconResId, titleResId, actionBarItemListener, phoneNumberActionListener);
    }

    public void showMessageDialog(String mainMessageResId, String subMessageResId, int rightIconResId) {
        actionBar.showTitleSubtitle(mainMessageResId, subMessageResId, rightIconResId);
    }

    @Override
    public void showNumberPicker(int isoResId, int fromNumberResId, int incomingOutgoingIconResId,
            ActionBarItemListener actionBarItemListener, PhoneNumberActionListener phoneNumberActionListener) {
        actionBar.showTwoIconActions(isoResId, fromNumberResId, incomingOutgoingIconResId, actionBarItemListener, phoneNumberActionListener);
    }

    public void showNavigationDrawerIcon() {
        actionBar.setNavigationDrawerIcon();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
    }

    /**
     * Replaces the system bar content with HeeHowActionBar; every forwarding method here uses it,
     * so it must exist before they are called.
     */
    protected void setupActionBar() {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar = new HeeHowActionBar(this);
        actionBar.setActionBarListener(this);
        getActionBar().setCustomView(actionBar);
    }

    protected void setActionBarProgress(float progress) {
        actionBar.setNavigationTranslationX(progress);
    }

    @Override
    public Loader<User> onCreateLoader(int id, Bundle args) {
        return new CurrentUserLoader(this);
    }

    /**
     * A null user, or one with a non-empty error list, is ignored. Otherwise the data store is
     * cleared and given the new user, and the user is posted on the bus, where registered
     * subscribers such as PurchaseFlowActivity.userAvailable receive it.
     */
    public void onUserLoaded(Loader<User> loader, User user) {
        if (user != null && (user.getErrors() == null || user.getErrors().size() <= 0)) {
            HeeHaw.getDataStore().clear();
            HeeHaw.getDataStore().saveUser(this, user);
            Log.d(TAG, "Has user free trial? " + user.isFreeTrialAvailable());
            BusProvider.getBus().post(user);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * Turns silent and vibrate off; commit writes the change synchronously before the loader
     * starts.
     */
    private void resetSoundPreferences() {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
        prefs.putBoolean("silentActivated", false);
        prefs.putBoolean("vibrateActivated", false);
        prefs.commit();
    }
}
