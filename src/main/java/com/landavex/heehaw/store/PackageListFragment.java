/*
 * Lists purchasable packages in one of two modes, chosen by whether a phone number was passed in
 * the arguments. Without a number, a spinner of purchasable countries drives the list: picking a
 * country pushes its products to the host. With a number, the fragment requests the phone index
 * over the API, finds the entry for that number, and sends that entry's country products to the
 * store activity. In both modes the list itself is filled only through onProductsLoaded. Tapping
 * the number opens a picker in an overlay container, and the chosen number replaces the current
 * one.
 */
package com.landavex.heehaw.store;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.landavex.heehaw.activities.ProductListCallback;
import com.landavex.heehaw.activities.StoreActivity;
import com.landavex.heehaw.adapters.ProductAdapter;
import com.landavex.heehaw.adapters.PurchaseCountryAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.fragments.PhoneNumberSelectionListener;
import com.landavex.heehaw.fragments.StatePickerFragment;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.PhoneIndex;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class PackageListFragment extends BaseFragment implements View.OnClickListener, ProductListCallback, PhoneNumberSelectionListener {

    private ListView listView;
    /**
     * Backing list for the adapter. onProductsLoaded refills it in place and the spinner listener
     * clears it.
     */
    List<Product> products = new ArrayList<Product>();
    ProductAdapter adapter;
    private TextView phoneNumberButton;
    OnStoreListener listener;
    private TextView phoneNumberText;
    private TextView countryCodeText;
    /**
     * A non-null value selects phone-number mode. It is read from the arguments in onCreate and
     * again in initData, and replaced when the user picks another number.
     */
    TwilioPhoneNumber phoneNumber;
    /**
     * Set only by phoneIndexAvailable. The picker and the phone-mode purchase tap both read it, so
     * they depend on the index having arrived.
     */
    PhoneIndex phoneIndex;
    /**
     * Loaded only from the arguments. When it is null, item taps take the phone-number purchase
     * path.
     */
    ArrayList<CountryPurchase> countryPurchases;

    Spinner countrySpinner;
    private PurchaseCountryAdapter countryAdapter;
    private final static String TAG = PackageListFragment.class.getSimpleName();
    private FrameLayout container;
    private View generalContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set. From onStart the fragment is registered on the bus until
        // onStop.
        phoneNumber = (TwilioPhoneNumber) getArguments().getSerializable("argPhoneNumber");
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getBus().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Otto throws IllegalArgumentException when unregistering an object that is not
        // registered, for example on a second onStop with no onStart in between.
        try {
            BusProvider.getBus().unregister(this);
        } catch (IllegalArgumentException ex) {
            // Already unregistered
        }
    }

    private void loadArguments() {
        Bundle argumentBundle = getArguments();
        // The country list is stored as a parcelable list and the phone number as a serializable,
        // under separate keys.
        countryPurchases = argumentBundle.getParcelableArrayList("bundleCountriesPurchase");
        phoneNumber = (TwilioPhoneNumber) argumentBundle.getSerializable("argPhoneNumber");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_packages_list, container, false);
    }

    @Override
    public void initViews() {
        View rootView = getView();
        listView = (ListView) rootView.findViewById(R.id.fragment_store_package_listview);
        adapter = new ProductAdapter(getActivity(), products, R.layout.view_product_item_details);
        // Added before setAdapter, because on older Android versions ListView accepts footers only
        // before an adapter is set.
        listView.addFooterView(new View(getActivity()), null, true);
        listView.setAdapter(adapter);
        this.countrySpinner = (Spinner) rootView.findViewById(R.id.fragment_package_list_country_spinner);
        this.phoneNumberText= (TextView) getView().findViewById(R.id.fragment_package_list_phone_number);
        this.countryCodeText = (TextView)getView().findViewById(R.id.fragment_packages_list_tv_countrycode);
        // Uses the same view id as phoneNumberText, so the view that displays the number is also
        // the one that opens the picker.
        this.phoneNumberButton = (TextView) getView().findViewById(R.id.fragment_package_list_phone_number);
        this.phoneNumberButton.setOnClickListener(this);
        this.container = (FrameLayout) rootView.findViewById(R.id.fragment_package_list_container);
        this.generalContainer = rootView.findViewById(R.id.fragment_packages_list_general_container);
        listView.setOnItemClickListener(new PackageItemClickListener(this));
    }

    private void showPhoneNumberMode() {
        getView().findViewById(R.id.fragment_package_list_phone_wrapper).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.fragment_package_list_country_wrapper).setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // Clears any loading dialog before the mode is chosen. Phone mode shows a new one until
        // the index arrives.
        DialogManager.dismissDialog();
        loadArguments();
        if (phoneNumber == null) {
            countryAdapter = new PurchaseCountryAdapter(getActivity(), countryPurchases);
            countrySpinner.setAdapter(countryAdapter);
            selectDefaultCountry();
        } else {
            showPhoneNumberMode();
            DialogManager.showLoading(getActivity());
            ApiClient.getInstance(getActivity()).getPhoneIndex2();
        }

    }

    /**
     * Selects the spinner entry whose ISO code matches the SIM country, compared
     * case-insensitively; if several match, the last one wins. It falls back to the US entry when
     * nothing matches or the match has no products. Example: a SIM reporting "de" with a DE entry
     * that has products selects DE; "fr" with no FR entry selects US.
     */
    private void selectDefaultCountry() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String countryISO = telephonyManager.getSimCountryIso();
        CountryPurchase defaultCountryPurchase = null;
        for (CountryPurchase countryPurchase : countryPurchases) {
            if (countryPurchase.getIso().equalsIgnoreCase(countryISO)) {
                defaultCountryPurchase = countryPurchase;
            }
        }
        // Fall back to US if no country matches the SIM or it has no products
        if (defaultCountryPurchase == null || defaultCountryPurchase.getProducts().isEmpty()) {
            defaultCountryPurchase = findUsCountry();
        }
        countrySpinner.setSelection(countryPurchases.indexOf(defaultCountryPurchase));
    }

    private CountryPurchase findUsCountry() {
        for (CountryPurchase purchase : countryPurchases) {
            // An exact, case-sensitive comparison, unlike the SIM match in selectDefaultCountry.
            if (purchase.getIso().equals("US")) {
                return purchase;
            }
        }
        return null;
    }

    @Override
    public void initListeners() {
        // In phone mode the spinner is hidden and gets no listener.
        if (phoneNumber == null) {
            countrySpinner.setOnItemSelectedListener(new CountrySpinnerListener(this));
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnStoreListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnStoreListener");
        }
    }

    /**
     * Receives the phone index list from the bus and keeps the entry whose number equals the
     * current phone number; with duplicates, the last match wins. It then pushes that entry's
     * country products to the store activity and shows its country and number. A null or empty
     * list only dismisses the dialog.
     */
    @Subscribe
    public void phoneIndexAvailable(ArrayList<PhoneIndex> phoneIndexs) {
        DialogManager.dismissDialog();
        // Otto matches subscribers by the erased ArrayList class, so lists of other items can
        // arrive here. The instanceof test on the first element screens those out.
        if (phoneIndexs != null && phoneIndexs.size() > 0 && phoneIndexs.get(0) instanceof PhoneIndex) {
            PhoneIndex searchedIndex = null;
            for (PhoneIndex phoneIndex : phoneIndexs) {
                if (phoneIndex.getPhoneNumber().equals(phoneNumber.getPhoneNumber())) {
                    this.phoneIndex = phoneIndex;
                    searchedIndex = phoneIndex;
                }
            }
            ((StoreActivity) getActivity()).productsAvailable(searchedIndex.getCountry().getProducts());
            countryCodeText.setText(searchedIndex.getCountry().getCountry());
            phoneNumberText.setText(searchedIndex.getPhoneNumber());
        }

    }

    /**
     * Copies the given products into the adapter's list; a null argument just empties it.
     */
    @Override
    public void onProductsLoaded(List<Product> products) {
        this.products.clear();
        if (products != null) {
            for (Product product : products) {
                this.products.add(product);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The phone number view is the only view registered with this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_package_list_phone_number:
                showPhoneNumberPicker();
                break;
        }
    }

    /**
     * Puts a StatePickerFragment for the current index's country into the overlay container, then
     * shows that container and hides the main content. It needs phoneIndex to be set.
     */
    private void showPhoneNumberPicker() {
        StatePickerFragment fragment = StatePickerFragment.newInstance(this.phoneIndex.getCountry(), null);
        fragment.setListener(this);
        getFragmentManager().beginTransaction().replace(R.id.fragment_package_list_container, fragment).commit();
        container.bringToFront();
        container.setVisibility(View.VISIBLE);
        generalContainer.setVisibility(View.GONE);
    }

    /**
     * Called by the picker with the chosen number. It updates the shown number and swaps the
     * overlay back to the main content. Later purchase taps send this new number.
     */
    @Override
    public void onPhoneNumberSelected(TwilioPhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
        this.phoneNumberText.setText(this.phoneNumber.getPhoneNumber());
        getFragmentManager().popBackStackImmediate();
        container.setVisibility(View.GONE);
        generalContainer.setVisibility(View.VISIBLE);
    }

}
