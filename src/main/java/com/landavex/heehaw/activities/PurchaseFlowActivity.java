/*
 * Drives the phone number purchase as a series of fragments in one content frame. A country list
 * arrives from the server over the event bus. The user then picks either a number type or an area,
 * then a phone number, a store product and finally confirms on a purchase screen. PurchaseManager
 * reports store results back through the StoreListener methods; a completed purchase starts
 * TwilioPhoneNumberRequestService and shows a finishing screen. The selection fields hold the
 * flow's state and are saved across recreation, and the store connection is rebuilt on restore. A
 * failed earlier number request, remembered in shared preferences, narrows the country list and
 * makes number selection retry with the stored product instead of buying again.
 */
package com.landavex.heehaw.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.ErrorDialog;
import com.landavex.heehaw.dialogs.PurchaseStepListener;
import com.landavex.heehaw.dialogs.RenamePhoneListener;
import com.landavex.heehaw.fragments.PurchaseFragment;
import com.landavex.heehaw.purchaseflow.AreaFragment;
import com.landavex.heehaw.purchaseflow.CountryFragment;
import com.landavex.heehaw.purchaseflow.FinishingPurchaseFragment;
import com.landavex.heehaw.purchaseflow.PhonesFragment;
import com.landavex.heehaw.purchaseflow.ProductsFragment;
import com.landavex.heehaw.purchaseflow.TypesFragment;
import com.landavex.heehaw.helpers.PurchaseManager;
import com.landavex.heehaw.helpers.StoreListener;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.services.TwilioPhoneNumberRequestService;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.DataCollectorManager;
import com.pelvonia.sdk.PurchaseProduct;
import com.squareup.otto.Subscribe;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import retrofit.RetrofitError;

/**
 * Bus subscriptions are active only between onResume and onPause, so server replies that arrive
 * while the activity is paused are not delivered here.
 */
public class PurchaseFlowActivity extends SecuredActivity implements SelectionListener, RenamePhoneListener,
        PurchaseStepListener, StoreListener {
    private static final String TAG = PurchaseFlowActivity.class.getSimpleName();
    /**
     * True while PurchaseFragment is on screen. It is saved with the instance state so that
     * onProductsLoaded, arriving after the store is rebuilt, leaves the restored purchase screen
     * in place instead of pushing a product list over it.
     */
    private boolean purchaseScreenVisible;
    private CountryPurchase selectedCountry;
    private ArrayList<CountryPurchase> countries;
    private StatePurchase selectedArea;
    private StatePurchase selectedMobileArea;
    /**
     * The number chosen in PhonesFragment; it is passed to the purchase screen, the request
     * service and onRenamed.
     */
    TwilioPhoneNumber twilioPhoneNumber;
    /**
     * Set when a purchase completes or a pending one is reloaded; a non-null value is what lets
     * userAvailable leave this screen.
     */
    private Product purchasedProduct;
    /**
     * Created on number selection or on restore and disposed in onDestroy; onProductToggled and
     * onActivityResult need it to exist.
     */
    private PurchaseManager inAppPurchaseWrapper;
    private Dialog retryDialog;
    private Intent serviceIntent;
    private PurchaseStateReceiver receiver;
    /**
     * Passed to the request service as FORCE_A_FAILURE with the next purchase.
     */
    private boolean forceFailure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_flow);
        getActionBar().setHomeButtonEnabled(true);
        // Shows a back button with the store title in the custom action bar, which
        // SecuredActivity.onCreate has just built.
        onItemRemoved(R.string.title_activity_store);

        // The push token, or null if none is stored, is sent with the country request.
        final String token = PreferenceManager.getDefaultSharedPreferences(this).getString(
                "prefsPushToken", null);

        // Only a fresh start fetches countries; after recreation the list and selections come back
        // through onRestoreInstanceState, and the fragment manager brings the fragments back.
        if (savedInstanceState == null) {
            // The loading dialog stays up until onCountriesPurchaseListAvailable or the error
            // handler dismisses it.
            DialogManager.showLoading(this);
            ApiClient.getInstance(this).getCountriesPurchase2(token);
            showPurchaseFailedDialog();
        }
        IntentFilter intentFilter = new IntentFilter("BROADCAST_ACTION");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        // Each creation registers its own receiver, paired with the unregister in onDestroy.
        receiver = new PurchaseStateReceiver(this); //Receives the purchase state broadcasts

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                intentFilter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("SAVED_COUNTRY", selectedCountry);
        outState.putParcelable("SAVED_AREA", selectedArea);
        outState.putParcelable("SAVED_MOBILE_AREA", this.selectedMobileArea);
        outState.putSerializable("SAVED_TWILIO_PHONE_NUMBER", twilioPhoneNumber);
        outState.putParcelable("SAVED_PRODUCT_PURCHASE", purchasedProduct);
        outState.putParcelableArrayList("SAVED_COUNTRIES_LIST", countries);
        // Only whether a store connection existed is saved; the PurchaseManager itself is rebuilt
        // on restore.
        outState.putBoolean("IN_APP_PURCHASE_WRAPPER_WAS_ACTIVE", inAppPurchaseWrapper != null);
        outState.putBoolean("PURCHASE_SCREEN_FRAGMENT_WAS_VISIBLE", purchaseScreenVisible);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        selectedCountry = savedInstanceState.getParcelable("SAVED_COUNTRY");
        selectedArea = savedInstanceState.getParcelable("SAVED_AREA");
        selectedMobileArea = savedInstanceState.getParcelable("SAVED_MOBILE_AREA");
        twilioPhoneNumber = (TwilioPhoneNumber) savedInstanceState.getSerializable("SAVED_TWILIO_PHONE_NUMBER");
        purchasedProduct = savedInstanceState.getParcelable("SAVED_PRODUCT_PURCHASE");
        countries = savedInstanceState.getParcelableArrayList("SAVED_COUNTRIES_LIST");
        boolean inAppStoreWasActive = savedInstanceState.getBoolean("IN_APP_PURCHASE_WRAPPER_WAS_ACTIVE");
        purchaseScreenVisible = savedInstanceState.getBoolean("PURCHASE_SCREEN_FRAGMENT_WAS_VISIBLE");

        // restoreInAppPurchase reads countries and selectedCountry, so it must run after they are
        // restored above.
        if (inAppStoreWasActive) {
            restoreInAppPurchase();
        }
    }

    /**
     * Shows a retry notice when the preference flag marks a failed earlier number request. Any
     * notice already showing is dismissed first, so only one is open. The same flag steers
     * onCountriesPurchaseListAvailable and onPhoneNumberSelected.
     */
    private void showPurchaseFailedDialog() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean previousPurchaseFailed = prefs.getBoolean("prefsTwilioPhoneNumberRequestFailed", false);
        if (previousPurchaseFailed) {
            if (retryDialog != null) {
                retryDialog.dismiss();
            }
            retryDialog = new ErrorDialog(this, R.string.choose_a_new_number, R.string.your_previous_purchase_failed_please_retry);
            retryDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
        // The notice is closed when the activity pauses; it is shown again only by a fresh
        // onCreate.
        if (retryDialog != null) {
            retryDialog.dismiss();
        }
    }

    /**
     * Free memory and resources before destroying this Activity
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The store connection and the receiver are released and nulled, so a second pass through
        // here does nothing more.
        if (inAppPurchaseWrapper != null) {
            inAppPurchaseWrapper.dispose();
            inAppPurchaseWrapper = null;
        }

        DialogManager.dismissDialog();

        if (receiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            receiver = null;
        }
    }

    /**
     * This triggers when a list of countries is loaded
     *
     * @param countries the countries received
     */
    @Subscribe
    public void onCountriesPurchaseListAvailable(ArrayList<CountryPurchase> countries) {
        DialogManager.dismissDialog();
        // Because generics are erased, the bus hands any posted ArrayList to this method. Checking
        // the first element tells a country list apart. An empty list only closes the loading
        // dialog.
        if (!countries.isEmpty() && countries.get(0) instanceof CountryPurchase) {
            this.countries = new ArrayList<CountryPurchase>();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            String previousFailCountryCode = prefs.getString("prefsTwilioPhoneNumberRequestFailCountryCode", null);
            // After a failed request, only the country it was for is kept, and only if it has
            // states. For example, with "US" stored and a list of FR and US that both have states,
            // the result is just US.
            if (previousFailCountryCode != null) {
                for (CountryPurchase countryPurchase : countries) {
                    if (countryPurchase.getStates() != null && countryPurchase.getStates().size() > 0) {
                        if (countryPurchase.getIso().equals(previousFailCountryCode)) {
                            this.countries.add(countryPurchase);
                            break;
                        }
                    }
                }
            } else {
                // Keep only the countries that have at least one state.
                for (CountryPurchase countryPurchase : countries) {
                    if (countryPurchase.getStates() != null && countryPurchase.getStates().size() > 0) {
                        this.countries.add(countryPurchase);
                    }
                }
            }
            //We create bundle to send the list of countries to the fragment
            // that is in charge of showing them
            FragmentManager fragmentManager = getFragmentManager();
            Fragment chooseCountry = new CountryFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("countriesPurchase", this.countries);
            chooseCountry.setArguments(args);
            // The country list is added under a tag and without a back-stack entry, so back
            // presses never pop it; onProductPurchased2 finds it by that tag to remove it.
            fragmentManager.beginTransaction()
                    .replace(R.id.content_frame, chooseCountry, "ChooseACountryFragment").commit();
        }
    }

    /**
     * This triggers when the app fails to retrieve the object or receives an error.
     */
    @Subscribe
    public void onWebServerErrorOrNetworkError(ErrorEvent event) {
        DialogManager.dismissDialog();
        if (event != null) {
            RetrofitError error = event.getRetrofitError();
            // Non-network errors only close the loading dialog. Timeouts and TLS handshake
            // failures are shown through ServerErrorRunnable2, and any other network failure gets
            // the no-internet dialog.
            if (!error.isNetworkError()) {
            } else if (error.getCause() != null
                    && (error.getCause() instanceof SocketTimeoutException
                            || error.getCause() instanceof SSLHandshakeException)) {
                this.runOnUiThread(new ServerErrorRunnable2(this));
            } else {
                DialogManager.showErrorDialog(this, getString(R.string.no_internet),
                        getString(R.string.please_check_internet_connection_try_again));
            }
        }
    }

    /**
     * Here the app receives the country selected by the user and changes the screen
     * according to the state of mobile or area codes
     */
    @Override
    public void onCountryPurchaseSelected(CountryPurchase country) {
        //Save the country instance for later use
        selectedCountry = country;
        //If the country has mobile numbers then we go to the types fragment
        if (selectedCountry.hasCountryMobiles()) {
            // The mobile area is kept apart so onEnabledChanged can either select it or drop it
            // from the states.
            selectedMobileArea = this.selectedCountry.getMobileArea();
            showCountryFragment(selectedCountry);
        } else {
        	this.showAreaFragment();
        }
    }

    @Override
    public void onStatePurchaseSelected(StatePurchase state) {
        // The chosen area goes with the country to PhonesFragment.
        this.selectedArea = state;
        showStateFragment();
    }

    @Override
	public void onEnabledChanged(final boolean enabled) {    	
    	if (enabled) {
    		this.selectedArea = this.selectedMobileArea;
    		this.showStateFragment();
    	} else {
    		this.selectedCountry.getStates().remove(this.selectedMobileArea);
    		this.showAreaFragment();
    	}
	}
    
    /**
     * Pushes PhonesFragment onto the back stack with the current country and area. Leaving the
     * purchase screen this way clears purchaseScreenVisible.
     */
    private void showStateFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment chooseAreaKey = new PhonesFragment();
        Bundle args = new Bundle();
        args.putParcelable("selectedCountry", selectedCountry);
        args.putSerializable("selectedArea", selectedArea);
        chooseAreaKey.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, chooseAreaKey)
                .addToBackStack(PhonesFragment.class.getSimpleName()).commit();

        purchaseScreenVisible = false;
    }

    @Override
    public void onPhoneNumberSelected(TwilioPhoneNumber selectedPhoneNumber) {
        this.twilioPhoneNumber = selectedPhoneNumber;
        purchaseScreenVisible = false;

        // The store is started with the matching entry from the loaded list, found by ISO code
        // without regard to case. If none matches, nothing happens and no loading dialog is shown.
        CountryPurchase countryPurchase = null;
        for (CountryPurchase purchase : countries) {
            if (purchase.getIso().equalsIgnoreCase(selectedCountry.getIso())) {
                countryPurchase = purchase;
                break;
            }
        }

        if (countryPurchase != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            boolean previousPurchaseFailed = prefs.getBoolean("prefsTwilioPhoneNumberRequestFailed", false);
            // A normal run opens the store, and its products arrive in onProductsLoaded. After a
            // failed request no new purchase is made: the product saved in a file is reloaded and
            // passed straight to onProductPurchased2 to request the number again.
            if (!previousPurchaseFailed) {
                DialogManager.showLoading(this);
                inAppPurchaseWrapper = new PurchaseManager(this);
                inAppPurchaseWrapper.startStore(countryPurchase, this);
            } else {
                Log.d(TAG, "A previous Twilio phone number request failed. Attempting retry with the previous In-app purchase object.");
                loadPendingProduct();
                onProductPurchased2(purchasedProduct);
            }
        }

    }

    @Override
    public void onProductSelected(Product product) {
        // Pushes the purchase screen and marks it visible, which onProductsLoaded checks.
        PurchaseFragment purchaseFragment = PurchaseFragment.newInstance(this.selectedCountry, product, twilioPhoneNumber);
        getFragmentManager().beginTransaction().replace(R.id.content_frame, purchaseFragment)
                .addToBackStack("PurchaseScreenFragment").commit();
        purchaseScreenVisible = true;
    }

    /**
     * Rebuilds the store connection after recreation, finding the country the same way as
     * onPhoneNumberSelected; an existing connection is left as is.
     */
    private void restoreInAppPurchase() {
        if (inAppPurchaseWrapper == null) {
            CountryPurchase countryPurchase = null;
            for (CountryPurchase purchase : countries) {
                if (purchase.getIso().equalsIgnoreCase(selectedCountry.getIso())) {
                    countryPurchase = purchase;
                    break;
                }
            }

            if (countryPurchase != null) {
                inAppPurchaseWrapper = new PurchaseManager(this);
                inAppPurchaseWrapper.startStore(countryPurchase, this);
            }
        }
    }

    @Override
    public void onProductToggled(Product product, boolean forceFailure) {
        // Keeps the test flag for onProductPurchased2, then starts the store purchase;
        // onActivityResult passes the store activity's result to PurchaseManager.
        this.forceFailure = forceFailure;
        Log.d(TAG, "About to buy product from Google Play Store (In-app purchase)");
        inAppPurchaseWrapper.launchPurchaseFlow(product);
    }

    /**
     * Loads the TypesFragment corresponding to the country selected by the user
     * and also updates the actionbar title
     */
    private void showCountryFragment(CountryPurchase country) {
        actionBar.showTitle(getString(R.string.type));
        FragmentManager fragmentManager = getFragmentManager();
        Fragment typesKey = new TypesFragment();
        Bundle args = new Bundle();
        args.putParcelable("selectedCountry", country);
        typesKey.setArguments(args);
        // Each step is added to the back stack, so back returns to the previous choice.
        fragmentManager.beginTransaction().replace(R.id.content_frame, typesKey)
                .addToBackStack(TypesFragment.class.getSimpleName())
                .commit();
    }
    
    /**
     * Loads the AreaFragment containing all the states of a country
     */
    public void showAreaFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment chooseAreaKey = new AreaFragment();
        Bundle args = new Bundle();
        // Passes the selected country's current states list, which onEnabledChanged may already
        // have trimmed of the mobile area.
        args.putParcelableArrayList("countryStates", this.selectedCountry.getStates());
        chooseAreaKey.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.content_frame, chooseAreaKey)
                .addToBackStack(AreaFragment.class.getSimpleName()).commit();
    }

    @Override
    public void onTextEntered(String text) {
        actionBar.showTitle(text);
    }

    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!inAppPurchaseWrapper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * This gets called after the In-app purchase object is retrieved
     *
     * The products loaded are passed to a bundle and sent to ProductsFragment
     * @param products List of products available for the selected country
     */
    @Override
    public void onProductsLoaded(ArrayList<Product> products) {
        // Closes the dialog opened in onPhoneNumberSelected. The fragment is committed only while
        // resumed, because committing after the state is saved throws; a list that arrives while
        // paused is dropped.
        DialogManager.dismissDialog();
        if (resumed) {
            // After a restore the purchase screen is already back on top, so this load only clears
            // the flag instead of covering that screen with a product list.
            if (purchaseScreenVisible) {
                purchaseScreenVisible = false;
            } else {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment productsKey = new ProductsFragment();
                Bundle args = new Bundle();
                args.putParcelableArrayList("productsInCountry", products);
                productsKey.setArguments(args);
                fragmentManager.beginTransaction().replace(R.id.content_frame, productsKey)
                        .addToBackStack(ProductsFragment.class.getSimpleName())
                        .commit();
            }
        }
    }

    @Override
    public void onStoreError(String fullMessageError) {
        // runOnUiThread runs the message runnable at once when already on the UI thread and
        // otherwise queues it there.
        this.runOnUiThread(new ErrorMessageRunnable(this, fullMessageError));


    }

    /**
     * Starts the service that will request the phone number from Twilio and records
     * the purchase with the pelvonia sdk
     */
    @Override
    public void onProductPurchased2(Product product) {
        // Stored for the service and so that userAvailable can leave this screen.
        purchasedProduct = product;
        String oldPhoneNumber = null;
        String newPhoneNumber = null;
        if (twilioPhoneNumber != null) {
            newPhoneNumber = twilioPhoneNumber.getPhoneNumber();
        }

        Log.d(TAG, "onProductPurchased() - Now trying to acquire Twilio phone number: "
                + newPhoneNumber + " forceAFailure = " + forceFailure);
        // OLD_PHONE_NUMBER is always null here, and NEW_PHONE_NUMBER is null when no number was
        // chosen.
        serviceIntent = new Intent(this, TwilioPhoneNumberRequestService.class)
                .putExtra("NEW_PHONE_NUMBER", newPhoneNumber)
                .putExtra("OLD_PHONE_NUMBER", oldPhoneNumber)
                .putExtra("COUNTRY_CODE", selectedCountry.getIso())
                .putExtra("SELECTED_PRODUCT", (Parcelable) purchasedProduct)
                .putExtra("FORCE_A_FAILURE", forceFailure);
        startService(serviceIntent);

        // A price that cannot be parsed is caught inside recordPurchase, so the flow goes on
        // either way.
        recordPurchase(product);
        
        FragmentManager fragmentManager = getFragmentManager();
        // Popping with a null name and the inclusive flag empties the whole back stack. The
        // country list has no back-stack entry, so it is removed separately by its tag.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        CountryFragment chooseCountryFragment = (CountryFragment) fragmentManager.findFragmentByTag("ChooseACountryFragment");
        fragmentManager.beginTransaction().remove(chooseCountryFragment).commit();

        Fragment purchasingFragment = new FinishingPurchaseFragment();
        // The finishing screen replaces the content frame without a back-stack entry, so back does
        // not return to the purchase steps.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, purchasingFragment).commit();
        // Run now: the country fragment the pop brings back would otherwise set its title last.
        fragmentManager.executePendingTransactions();
        actionBar.showTitle(getString(R.string.purchasing));
    }

    /**
     * Sends the info regarding the plan and purchase to the pelvonia sdk
     */
    private void recordPurchase(Product product) {
        try {
            PurchaseProduct purchaseProduct = new PurchaseProduct();
            purchaseProduct.setName(product.getTitle());
            // The price is Play's formatted price by now (e.g. "$4.99" or "4,99 €"), so only its
            // number is parsed. If none is found, nothing is recorded and the purchase still
            // completes.
            purchaseProduct.setPrice(Double.valueOf(product.getPriceInLocalCurrency().replace(',', '.').replaceAll("[^0-9.]", "")));
            purchaseProduct.setProductId(product.getAndroidProductId());

            DataCollectorManager.getInstance(this).purchaseProduct(purchaseProduct);
        } catch (NumberFormatException nfex) {
            //The price is not a valid number
        }
    }

    /**
     * Sends the new name of the phone number to the server to update it
     */
    @Override
    public void onRenamed(String newName) {
        // Matches the chosen number against the stored user's allocated numbers by number string,
        // ignoring case. On a match, its name setting changes locally, the server is updated with
        // its token and it becomes the selected number. With or without a match, the app then
        // returns to navigation.
        String twilioPhoneNumberString = twilioPhoneNumber.getPhoneNumber();
        TwilioPhoneNumber allocatedPhoneNumber = null;
        List<TwilioPhoneNumber> allocatedPhoneNumbers = HeeHaw.getDataStore().getUser(this).getAllocatedPhoneNumbers();
        for (TwilioPhoneNumber number : allocatedPhoneNumbers) {
            if (number.getPhoneNumber().equalsIgnoreCase(twilioPhoneNumberString)) {
                allocatedPhoneNumber = number;
                break;
            }
        }
        PhoneNumberSettings phoneNumberSettings = new PhoneNumberSettings();
        phoneNumberSettings.setName(newName);
        if (allocatedPhoneNumber != null) {
            allocatedPhoneNumber.setNumberSettings(phoneNumberSettings);
            ApiClient.getInstance(this).putNumberSettings2(allocatedPhoneNumber.getToken(), newName, false, null);
            HeeHaw.getDataStore().setSelectedPhoneNumber(this, allocatedPhoneNumber);
        }
        onCancel3();
    }

    @Override
    public void onCancel3() {
        // NEW_TASK together with CLEAR_TASK ends the current task, so back cannot return into the
        // purchase flow.
        Intent intent = new Intent(this, NavigationManagerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Stores the loaded user. Only once a number is bought does it return to the navigation
     * screen; before that the user SecuredActivity loads must not end the flow.
     */
    @Subscribe
    public void userAvailable(User user) {
        if (user != null) {
            HeeHaw.getDataStore().saveUser(this, user);
        }
        if (purchasedProduct == null) {
            return;
        }
        DialogManager.dismissDialog();
        Intent intent = new Intent(this, NavigationManagerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * A touch outside the dialog does not close it; its OK button is handled by
     * CancelClickListener with this activity.
     */
    final void showNewNumberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New number available shortly");
        builder.setMessage("Your number purchase was successful, but the new number is not available to use yet.\n\nIt will be available soon.");
        builder.setPositiveButton(android.R.string.ok, new CancelClickListener(this));
        
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void restartPurchaseFlow() {
        // CLEAR_TOP without SINGLE_TOP finishes this instance and anything above it and starts a
        // new one. The new instance has a null saved state, so its onCreate loads the countries
        // again.
        Intent intent = new Intent(this, PurchaseFlowActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("keyPurchaseNumber", true);
        startActivity(intent);
    }

    @Override
    public void returnToNavigation() {
        Intent intent = new Intent(this, NavigationManagerActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Reads a serialized Product from the app-private file and leaves purchasedProduct unchanged
     * on any failure. A missing file is left alone; any other failure deletes the file so the next
     * attempt does not read the same bad content.
     */
    private void loadPendingProduct() {
        try {
            FileInputStream fis = openFileInput("InAppPurchasedSerializedFile.binary");
            ObjectInputStream input = new ObjectInputStream(fis);
            purchasedProduct = (Product) input.readObject();
            fis.close();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (!(e instanceof FileNotFoundException)) {
                deleteFile("InAppPurchasedSerializedFile.binary");
            }
        }
    }
}
