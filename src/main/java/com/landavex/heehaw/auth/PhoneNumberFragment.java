/*
 * Asks for a phone number with a country spinner and sends it to the server in international form.
 * When the activity is created, a loader fills the country list behind a loading dialog and
 * preselects the country matching AppUtils.getCountryCode2. The next button parses the typed
 * number with libphonenumber against the selected country's region, and a valid number is
 * formatted and sent with sendPhoneNumber2. The server's reply comes back on the Otto bus: a
 * returned user is routed to the host by its validation status, and errors are displayed.
 */
package com.landavex.heehaw.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.landavex.heehaw.adapters.CountryAdapter;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.loader.CountryLoader;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment containing an edit text to allow the user to input his/her phone number.
 */
public class PhoneNumberFragment extends Fragment implements  LoaderManager.LoaderCallbacks{

    private static final String TAG = PhoneNumberFragment.class.getSimpleName();

    private EditText phoneField;
    private Spinner countrySpinner;
    private InputPhoneNumberCallback callback;
    private ArrayList<Country> countries;
    private CountryAdapter countryAdapter;
    /**
     * Set by validatePhoneNumber and read by submitPhoneNumber straight after a successful
     * validation.
     */
    private Phonenumber.PhoneNumber parsedNumber;

    public PhoneNumberFragment() {
    }


    @Override
    public void onResume() {
        super.onResume();
        // Bus events for userAvailable and errorAvailable arrive only while the fragment is
        // resumed.
        BusProvider.getBus().register(this);
    }
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if( !(activity instanceof InputPhoneNumberCallback) ){
            throw new IllegalArgumentException("Activity must implement InputPhoneNumberCallback");
        }
        callback = (InputPhoneNumberCallback) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_phone_number, container, false);
        phoneField = (EditText) view.findViewById(R.id.fragment_input_phone_register_number_tv);
        countrySpinner = (Spinner) view.findViewById( R.id.fragment_input_phone_country_prefix_spinner);

        TextView nextBtn = (TextView) view.findViewById(R.id.fragment_input_phone_next_btn);
        nextBtn.setOnClickListener( new PhoneNextClickListener(this) );

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loading dialog stays up until onCountriesLoaded dismisses it.
        DialogManager.showLoading(getActivity());
        // The adapter starts with an empty list so the spinner can be bound before the loader
        // returns.
        countries = new ArrayList<Country>();
        countryAdapter = new CountryAdapter(getActivity(), countries, true);
        countrySpinner.setAdapter(countryAdapter);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Subscribe
    public void userAvailable( User user){
        DialogManager.dismissDialog();
        if( user != null ){
            final int validationStatus = user.getValidationStatus();
            // A server message takes precedence: it is shown as a warning and none of the
            // callbacks is called.
            if( !TextUtils.isEmpty(user.getMessage())) {
                DialogManager.showErrorDialog(getActivity(), getString(R.string.warning), user.getMessage());
            }
            else {
                // Statuses 1 and 2 go to onPhoneNumberValidated, and 3 goes to
                // onPhoneNumberRequired with askAgain false. Any other value is set to 10 before
                // onPhoneNumberValidated; for example, a status of 0 reaches the host as 10.
                switch (validationStatus) {
                    case 1:
                    case 2:
                        this.callback.onPhoneNumberValidated(user);
                        break;
                    case 3:
                        this.callback.onPhoneNumberRequired(user, false);
                        break;
                    default:
                        user.setValidationStatus(10);
                        this.callback.onPhoneNumberValidated(user);
                        break;

                }
            }
        }
    }

    @Subscribe
    public void errorAvailable( ErrorEvent event) {
        DialogManager.dismissDialog();
        // The checks run in order: network failures, then API errors with at least one entry, then
        // the generic Retrofit display for everything else.
        if( event.getRetrofitError() != null && event.getRetrofitError().isNetworkError()){
            ErrorHandler2.showRetrofitError(getActivity(), event.getRetrofitError());
            return;
        }
        if( event.getApiError()!= null &&  event.getApiError().getErrors() != null && event.getApiError().getErrors().size() > 0 ){
            ErrorHandler2.showApiErrorModel(getActivity(), event.getApiError());
            return;
        }
        ErrorHandler2.showRetrofitError(getActivity(), event.getRetrofitError());
    }


    final void submitPhoneNumber(){
        if(validatePhoneNumber()){
            // Builds a plus sign, the country code, a 0 when the parsed number keeps an Italian
            // leading zero, then the national number; for example, country code 44 and national
            // number 2071234567 give +442071234567.
            final String phone = "+" + parsedNumber.getCountryCode() +
                    (parsedNumber.isItalianLeadingZero() ? "0" : "")  + parsedNumber.getNationalNumber();
            // Send to server.
            DialogManager.showLoading(getActivity());
            ApiClient.getInstance(getActivity()).sendPhoneNumber2(phone);
        }
    }


    private boolean validatePhoneNumber(){
        boolean valid = false;
        try {
            // The selected country's code is passed as the default region, so a number typed
            // without a leading plus sign is read as a national number of that country.
            Country selectedCountry = (Country) countrySpinner.getSelectedItem();
            String region = selectedCountry.getCountryCode();
            PhoneNumberUtil util = PhoneNumberUtil.getInstance();
            parsedNumber = util.parse( phoneField.getText().toString() , region);
            Log.d(TAG, "Phone number is ok "  + parsedNumber);
            valid = parsedNumber != null;
        } catch (NumberParseException e) {
            valid = false;
        }
        // Any parse failure shows a message that quotes the text exactly as typed.
        if( !valid ){
            ErrorHandler2.showMessage(getActivity(), getString(R.string.error_number_not_valid, phoneField.getText().toString()));
        }
        return valid;
    }


    @Override
    public Loader<List<Country>> onCreateLoader(int id, Bundle args) {
        return new CountryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onCountriesLoaded(loader, (List) data);
    }

    public void onCountriesLoaded(Loader<List<Country>> loader, List<Country> data) {
        // The list handed to the adapter is refilled in place rather than replaced; then the
        // default country is selected and the loading dialog is closed.
        countries.clear();
        countries.addAll(data);
        countryAdapter.notifyDataSetChanged();
        selectDefaultCountry();
        DialogManager.dismissDialog();
    }

    /**
     * Selects the first country whose code matches AppUtils.getCountryCode2, ignoring case. With no
     * match, the spinner keeps its current selection.
     */
    private void selectDefaultCountry(){
        final String countryCode = AppUtils.getCountryCode2(getActivity());
        int i = 0;
        for(Country c: countries){
            if( c.getCountryCode().equalsIgnoreCase(countryCode)){
                // match found
                countrySpinner.setSelection(i);
                break;
            }
            i++;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        countries.clear();
    }


}
