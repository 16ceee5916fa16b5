/*
 * Step of the purchase flow that lists the states of a country, or its numbers directly when the
 * country has no states. Tapping a state loads that state's numbers through StateClickListener.
 * When a number list arrives on the bus, it replaces the state list. Tapping a number then goes
 * through NumberClickListener, which either starts a purchase or reports the number to the
 * listener. The fragment listens on the bus only between onResume and onPause.
 */
package com.landavex.heehaw.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landavex.heehaw.adapters.AreaAdapter;
import com.landavex.heehaw.adapters.PhoneNumberAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class StatePickerFragment extends BaseFragment {

    private static final String TAG = StatePickerFragment.class.getSimpleName();
    /**
     * Package-private so that StateClickListener and NumberClickListener can read the country,
     * product, numbers and listener.
     */
    CountryPurchase countryPurchase;
    Product product;

    private ListView statesList;
    /**
     * Null until the first non-empty number list arrives. NumberClickListener indexes it by tapped
     * position.
     */
    ArrayList<TwilioPhoneNumber> phoneNumbers;
    /**
     * When null, a tapped number starts a purchase through the activity. When set, the number is
     * reported here instead.
     */
    PhoneNumberSelectionListener listener;

    private ListView numbersList;

    public static StatePickerFragment newInstance(CountryPurchase oCountryPurchase, Product product) {
        return newInstance(oCountryPurchase, product, false);
    }

    public static StatePickerFragment newInstance(CountryPurchase oCountryPurchase, Product product, boolean isFreeTrial) {
        StatePickerFragment fragment = new StatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("keyBundleCountry", oCountryPurchase);
        bundle.putParcelable("keyBundleProduct", product);
        bundle.putBoolean("keyBundleFreeTrial", isFreeTrial);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Both values are needed by bindData and by the click listeners.
            countryPurchase = (CountryPurchase) getArguments()
                    .getParcelable("keyBundleCountry");

            product = (Product) getArguments().getParcelable("keyBundleProduct");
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_state_phones, container, false);
    }

    @Override
    public void findViews() {
        statesList = (ListView) getView().findViewById(R.id.fragment_purchase_state_phones_states_lv);
        numbersList = (ListView) getView().findViewById(R.id.fragment_purchase_state_phones_numbers_lv);
    }

    @Override
    public void bindData() {
        // A country with a null or empty state list skips the state step and loads numbers for the
        // whole country.
        if (countryPurchase.getStates() == null ||
                countryPurchase.getStates().isEmpty()) {
            requestPhoneNumbers();
        } else {
            numbersList.setVisibility(View.GONE);
            statesList.setVisibility(View.VISIBLE);
            // States are shown and the numbers list is hidden until a state is tapped and numbers
            // arrive.
            statesList.setAdapter(new AreaAdapter(getActivity(), countryPurchase.getStates()));
        }
    }

    private void requestPhoneNumbers() {
        DialogManager.showLoading(getActivity());
        // Passes no state token, which asks for numbers by country ISO alone.
        ApiClient.getInstance(getActivity())
                .getPhoneNumbersToPurchase2(countryPurchase.getIso(), (String) null);
    }

    @Subscribe
    public void TwilioPhoneNumbersAvailable(ArrayList<TwilioPhoneNumber> phoneNumbers) {
        // A null or empty list closes the loading dialog and shows the no-numbers message.
        if (phoneNumbers == null || phoneNumbers.size() == 0) {
            DialogManager.dismissDialog();
            ErrorHandler2.showMessage(getActivity(), getString(R.string.store_no_numbers_available));
            //no numbers available
        } else {
            // As in HomeFragment, the first-element check skips ArrayList events of other element
            // types. Those only close the dialog.
            if (!phoneNumbers.isEmpty() && phoneNumbers.get(0) instanceof TwilioPhoneNumber) {
                numbersList.setVisibility(View.VISIBLE);
                statesList.setVisibility(View.GONE);

                // Kept so that NumberClickListener can map a tapped position back to its number.
                this.phoneNumbers = phoneNumbers;
                numbersList.setAdapter(new PhoneNumberAdapter(getActivity(), phoneNumbers));

                DialogManager.dismissDialog();
            } else {
                DialogManager.dismissDialog();
            }
        }
    }

    public void setListener(PhoneNumberSelectionListener listener) {
        // Must be set before a number is tapped to take effect.
        this.listener = listener;
    }

    @Override
    public void setListeners() {
        // Each listener keeps a reference to this fragment and reads its fields when an item is
        // tapped.
        statesList.setOnItemClickListener(new StateClickListener(StatePickerFragment.this));
        numbersList.setOnItemClickListener(new NumberClickListener(StatePickerFragment.this));
    }
}
