package com.landavex.heehaw.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.billing.BillingHelper;
import com.landavex.heehaw.billing.OnSingleConsumeListener;
import com.landavex.heehaw.billing.SkuDetailsItem;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.PurchaseDialogListener;
import com.landavex.heehaw.fragments.PurchaseFragment;
import com.landavex.heehaw.fragments.StatePickerFragment;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.helpers.PublicKeyProvider;
import com.landavex.heehaw.loader.ProductPurchaseLoader;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.PurchaseError;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.storage.PurchaseErrorStore;
import com.landavex.heehaw.store.OnStoreListener;
import com.landavex.heehaw.store.PackageListFragment;
import com.landavex.heehaw.store.StoreCreditFragment;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The store, in one of three modes set by the extras: calling credit (keyPurchaseCredits), the
 * packages to renew a number with (keyTwilioNumber with keyRenewNumber), or, with neither, the
 * packages of each country. Products are priced by Play; a Play purchase is checked, consumed and
 * sent to the server through loader 0.
 */
public class StoreActivity extends SecuredActivity implements OnStoreListener, PurchaseDialogListener {

    BillingHelper billingHelper;
    boolean billingAvailable;
    /**
     * The product being bought. Its purchase JSON is set once Play's purchase is checked, which
     * makes loader 0 the purchase instead of the user.
     */
    Product currentPurchase;
    OnSingleConsumeListener consumeListener = new ConsumeFinishedListener(this);
    List<Product> products;
    /**
     * True when credit is shown in Play's currency, as AppUtils.formatCredit decides.
     */
    boolean simulateExchangeRate;
    ProductListCallback productListCallback;
    /**
     * The number bought or renewed to, and the renewed number (null for a new number or credit).
     */
    private String phoneNumber;
    private String oldPhoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        onItemRemoved(R.string.title_activity_store);

        String currency = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("exchangeRateCurrency", "Play Store Currency");
        simulateExchangeRate = currency.equals("Play Store Currency") || currency.length() > 3;

        billingHelper = new BillingHelper(this, PublicKeyProvider.getPublicKey());
        billingHelper.startSetup(new StorePurchaseListener(this));

        // Restored fragments come back by themselves.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            TwilioPhoneNumber number = (TwilioPhoneNumber) intent.getSerializableExtra("keyTwilioNumber");
            if (intent.getBooleanExtra("keyPurchaseCredits", false)) {
                showFragment(new StoreCreditFragment(), false);
            } else if (number != null && intent.getBooleanExtra("keyRenewNumber", false)) {
                Bundle args = new Bundle();
                args.putSerializable("argPhoneNumber", number);
                Fragment fragment = new PackageListFragment();
                fragment.setArguments(args);
                showFragment(fragment, false);
            } else {
                DialogManager.showLoading(this);
                ApiClient.getInstance(this).getCountriesPurchase2(PreferenceManager
                        .getDefaultSharedPreferences(this).getString("prefsPushToken", null));
            }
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
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.dismissDialog();
        if (billingHelper != null) {
            billingHelper.dispose();
            billingHelper = null;
        }
    }

    /**
     * The shown product list, new or restored, gets the priced products.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof ProductListCallback) {
            productListCallback = (ProductListCallback) fragment;
        }
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        if (addToBackStack) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment)
                    .addToBackStack(null).commit();
        } else {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    /**
     * Country mode: Otto sends every ArrayList here, so only a list of countries is taken.
     */
    @Subscribe
    public void onCountriesPurchaseListAvailable(ArrayList<CountryPurchase> countries) {
        if (!countries.isEmpty() && countries.get(0) instanceof CountryPurchase) {
            DialogManager.dismissDialog();
            Bundle args = new Bundle();
            args.putParcelableArrayList("bundleCountriesPurchase", countries);
            Fragment fragment = new PackageListFragment();
            fragment.setArguments(args);
            showFragment(fragment, false);
        }
    }

    /**
     * A failed request of any of the store's screens ends its loading.
     */
    @Subscribe
    public void onError(ErrorEvent event) {
        DialogManager.dismissDialog();
        if (event != null && event.getRetrofitError() != null) {
            ErrorHandler2.showRetrofitError(this, event.getRetrofitError());
        } else {
            ErrorHandler2.showMessage(this, getString(R.string.error));
        }
    }

    /**
     * Asks Play for the products' prices; StoreInventoryListener hands the priced list to
     * productListCallback.
     */
    public void productsAvailable(List<Product> products) {
        this.products = products;
        // Until the setup succeeds, StorePurchaseListener prices them when it does.
        if (!billingAvailable) {
            return;
        }
        List<String> skus = new ArrayList<String>();
        for (Product product : products) {
            skus.add(product.getAndroidProductId());
        }
        try {
            DialogManager.showLoading(this);
            billingHelper.queryInventoryAsync(true, skus, new StoreInventoryListener(this));
        } catch (IllegalStateException e) {
            DialogManager.dismissDialog();
            showWarning(getString(R.string.inapp_error_settingup));
        }
    }

    void showWarning(String message) {
        runOnUiThread(new WarningDialogRunnable(this, message));
    }

    /**
     * Keeps the product and the step it failed at in the purchase error log.
     */
    void prepareForUpload(Product product, PurchaseError.Steps step) {
        PurchaseError error = new PurchaseError();
        error.setProduct(product);
        error.setErrorAtStep(step);
        PurchaseErrorStore.getInstance(this).addError(error);
    }

    /**
     * Play's signature is checked by the helper; this checks the purchase is the product asked
     * for, with the payload it was launched with.
     */
    boolean verifyPurchase(SkuDetailsItem purchase) {
        return purchase != null && currentPurchase != null
                && currentPurchase.getAndroidProductId().equals(purchase.getSku())
                && TextUtils.equals(currentPurchase.getToken(), purchase.getDeveloperPayload());
    }

    @Override
    public void onProductsAvailable(List<Product> products) {
        productsAvailable(products);
    }

    /**
     * Country mode: the package is bought with a number picked in the country.
     */
    @Override
    public void onProductPurchaseRequested(Product product, CountryPurchase countryPurchase) {
        showFragment(StatePickerFragment.newInstance(countryPurchase, product), true);
    }

    /**
     * The last argument is true for a renewal (the package list of a number) and false for a new
     * number picked in StatePickerFragment.
     */
    @Override
    public void onPurchaseRequested(CountryPurchase countryPurchase, Product packageProduct,
                                    TwilioPhoneNumber number, boolean renewal) {
        phoneNumber = number.getPhoneNumber();
        oldPhoneNumber = null;
        if (renewal) {
            oldPhoneNumber = ((TwilioPhoneNumber) getIntent().getSerializableExtra("keyTwilioNumber")).getPhoneNumber();
        }
        showFragment(PurchaseFragment.newInstance(countryPurchase, packageProduct, number), true);
    }

    /**
     * A package comes from PurchaseFragment, whose dialog was already confirmed; credit is
     * confirmed in the purchase dialog first.
     */
    @Override
    public void onProductSelected(Product product, boolean isPlaceProduct) {
        currentPurchase = product;
        if (isPlaceProduct) {
            onBuy();
        } else {
            phoneNumber = null;
            oldPhoneNumber = null;
            DialogManager.showProductDialog(this, product, this);
        }
    }

    @Override
    public void onBuy() {
        DialogManager.dismissDialog();
        try {
            billingHelper.launchPurchaseFlow(this, currentPurchase.getAndroidProductId(), 10001,
                    new PurchaseFinishedListener(this), currentPurchase.getToken());
        } catch (IllegalStateException e) {
            showWarning(getString(R.string.inapp_error_settingup));
        }
    }

    /**
     * The action bar's back arrow.
     */
    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper == null || !billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Loader 0 is also SecuredActivity's user loader: it is the purchase only once a checked Play
     * purchase is held.
     */
    @Override
    public Loader<User> onCreateLoader(int id, Bundle args) {
        if (currentPurchase != null && !TextUtils.isEmpty(currentPurchase.getPurchaseJson())) {
            return new ProductPurchaseLoader(this, currentPurchase, phoneNumber, oldPhoneNumber);
        }
        return super.onCreateLoader(id, args);
    }

    /**
     * The purchase loader is dropped after its answer, so the purchase is sent once. The user it
     * returns is saved and the store closes; a failed upload is logged.
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if (!(loader instanceof ProductPurchaseLoader)) {
            super.onLoadFinished(loader, data);
            return;
        }
        DialogManager.dismissDialog();
        getLoaderManager().destroyLoader(0);
        Product product = currentPurchase;
        currentPurchase = null;
        if (data == null) {
            prepareForUpload(product, PurchaseError.Steps.UPLOAD_TO_SERVER);
            showWarning(getString(R.string.store_purchase_upload_failed));
        } else {
            onUserLoaded(loader, (User) data);
            finish();
        }
    }
}
