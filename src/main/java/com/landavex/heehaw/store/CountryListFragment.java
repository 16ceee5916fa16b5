/*
 * Shows the countries of a free-trial product so the user can pick one, and a state where the
 * country has them, for purchase. onActivityCreated requests the product and shows a loading
 * dialog. The Product then arrives on the event bus and refills the shared countries list that the
 * adapter displays. Text typed into the activity's area-code input comes back through the
 * PhoneNumberActionListener methods and filters whichever list is showing. The item click listener
 * reads and writes listView, countries, states, selectedCountry and product directly.
 */
package com.landavex.heehaw.store;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landavex.heehaw.adapters.AreaAdapter;
import com.landavex.heehaw.adapters.CountryAdapter;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.fragments.FirstTimeCallbacks;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CountryListFragment extends BaseFragment implements PhoneNumberActionListener {

    private final static String TAG = CountryListFragment.class.getSimpleName();

    ListView listView;
    private CountryAdapter adapter;
    /**
     * Handed to CountryAdapter in initData and refilled in place, so the adapter keeps watching
     * the same list object.
     */
    List<Country> countries = new ArrayList<Country>();
    FirstTimeCallbacks listener;
    private boolean flag;
    /**
     * Null until a country with states is tapped. It then holds the list the area adapter shows
     * and filterCountries searches.
     */
    List<StatePurchase> states;
    Country selectedCountry;
    Product product;

    public static CountryListFragment newInstance(boolean fromPermanent) {
        CountryListFragment fragment = new CountryListFragment(fromPermanent);
        return fragment;
    }

    public static CountryListFragment newInstance() {
        return new CountryListFragment();
    }

    public CountryListFragment() {
    }

    public CountryListFragment(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog shown next is dismissed by whichever bus handler receives the reply.
        ApiClient.getInstance(getActivity()).getFreeTrialProducts2(AppUtils.getDeviceKey(getActivity()));
        // The host must also implement PhoneNumberPickerListener or the following cast throws
        // ClassCastException. This fragment is passed in as the receiver of the typed text.
        DialogManager.showLoading(getActivity());
        ((PhoneNumberPickerListener) getActivity()).showAreaCodes(R.string.select_country, this, InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (FirstTimeCallbacks) activity;
        } catch (ClassCastException ex) {
            // Attaching fails immediately when the host is not a FirstTimeCallbacks, since the
            // click listener reports the purchase through it.
            throw new ClassCastException("Activity must implement FreeTrialFragment.FreeTrialListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_country_list, container, false);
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
    public void initViews() {
        listView = (ListView) getView().findViewById(R.id.fragment_country_list_lv);
    }

    @Override
    public void initData() {
        // Requires initViews to have run first, because listView is set there.
        adapter = new CountryAdapter(getActivity(), countries);
        listView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        listView.setOnItemClickListener(new CountryItemClickListener(this));
    }

    /**
     * Replaces the whole country list with the product's countries, and a null product leaves the
     * list empty. The product is kept for the later purchase call, even when it is null.
     */
    @Subscribe
    public void countryListAvailable(Product product) {
        DialogManager.dismissDialog();
        this.product = product;
        countries.clear();
        if (product != null) {
            countries.addAll(product.getCountries());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the Retrofit error when there is one. A null event, or one without a Retrofit error,
     * shows the generic error string instead.
     */
    @Subscribe
    public void errorAvailable(ErrorEvent errorEvent) {
        DialogManager.dismissDialog();
        if (errorEvent != null && errorEvent.getRetrofitError() != null) {
            ErrorHandler2.showRetrofitError(getActivity(), errorEvent.getRetrofitError());
        } else {
            ErrorHandler2.showMessage(getActivity(), getString(R.string.error));
        }
    }

    /**
     * Applies a case-insensitive prefix filter to whichever adapter is current, matching countries
     * or states by name. The full lists stay untouched and only the adapter receives a new
     * filtered list, so shortening the filter brings entries back. Example: "ge" keeps Germany and
     * Georgia but not Nigeria.
     */
    public void filterCountries(String filter) {
        if (listView.getAdapter() instanceof CountryAdapter) {
            List<Country> viewList = new ArrayList<Country>();
            for (Country object : countries) {
                if (object.getCountry().toLowerCase().startsWith(filter.toLowerCase())) {
                    viewList.add(object);
                }
            }
            ((CountryAdapter) listView.getAdapter()).setCountries(viewList);
        } else {
            List<StatePurchase> viewList = new ArrayList<StatePurchase>();
            for (StatePurchase object : states) {
                if (object.getName().toLowerCase().startsWith(filter.toLowerCase())) {
                    viewList.add(object);
                }
            }
            ((AreaAdapter) listView.getAdapter()).setStates(viewList);
        }
    }

    /**
     * Both typing and confirming in the activity's input just refilter the current list.
     */
    @Override
    public void onPhoneSelected(String phone) {
        filterCountries(phone);
    }

    @Override
    public void onPhoneConfirmed(String phone) {
        filterCountries(phone);
    }
}
