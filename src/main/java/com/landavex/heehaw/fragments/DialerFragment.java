/*
 * Runs a phone dialer: the user types digits on an on-screen keypad, picks a country prefix in a
 * spinner, and can place a call, save the number as a contact, or fill the field from a contact
 * list. Countries come from a loader into one list that the spinner's adapter also holds, and each
 * load re-picks the spinner entry that matches the typed number. A call goes from bottom-bar tab 2
 * through callDialedNumber and getDialedNumber, which parses the text against the spinner's
 * country, to startCall, which launches CallActivity. The outgoing number comes from the data
 * store on attach and is replaced whenever the host activity reports a picked number.
 * onActivityCreated must run initViews before it builds the adapter and starts the loader, because
 * both need the spinner.
 */
package com.landavex.heehaw.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.AddOrEditContactActivity;
import com.landavex.heehaw.activities.CallActivity;
import com.landavex.heehaw.activities.SelectContactActivity;
import com.landavex.heehaw.adapters.CountryAdapter;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.ListItemListener;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.loader.CountryLoader;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.views.BottomBarTabListener;
import com.landavex.heehaw.views.CustomDialerVIew;
import com.landavex.heehaw.views.DialerBottomBarView;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.StringListener;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.landavex.hmp.release.R;

import java.util.ArrayList;
import java.util.List;

public class DialerFragment extends Fragment implements LoaderManager.LoaderCallbacks,
        ListItemListener, BottomBarTabListener, StringListener, TwilioNumberActionListener {

    private static final String TAG = DialerFragment.class.getSimpleName();
    /**
     * Outgoing number used as the call's From and sid; it is read in onAttach and replaced by
     * selectPhoneNumber.
     */
    private TwilioPhoneNumber phoneNumber;
    private User user;
    private ImageView agendaButton;
    private Spinner countrySpinner;
    /**
     * Same list object that is handed to countryAdapter, so it is always changed in place and
     * never reassigned, which lets the adapter see updates.
     */
    private List<Country> countries;
    private CountryAdapter countryAdapter;
    private EditText numberField;
    /**
     * Entry 0 means app contacts and entry 1 means device contacts in onItemSelected; the order
     * comes from the string array resource.
     */
    String[] contactOptions;
    private Contact contact;
    private CustomDialerVIew dialerView;

    @Override
    public void onLoadFinished(Loader loader, Object countries) {
        // The cast holds because onCreateLoader only builds a CountryLoader of List<Country>.
        updateCountries(loader, (List<Country>) countries);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        phoneNumber = HeeHaw.getDataStore().getSelectedPhoneNumber(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialer, container, false);
    }

    /**
     * Needs getView(), so it can only run after onCreateView; keypad keys then reach
     * onTextSubmitted and bottom-bar taps reach onTabSelected.
     */
    private void initViews(){
        dialerView = (CustomDialerVIew) getView().findViewById(R.id.dialer_numbers);
        dialerView.setKeyListener(this);
        numberField = (EditText) getView().findViewById(R.id.fragment_dialer_number_tv);
        //removes keyboards when touching dialer
        numberField.setOnTouchListener(new DialerTouchListener(this));
        countrySpinner = (Spinner) getView().findViewById(R.id.fragment_dialer_country_prefix_spinner);
        DialerBottomBarView bottomBarView = (DialerBottomBarView) getView().findViewById(R.id.fragment_dialer_bottom_bar);
        bottomBarView.setListener(this);
        agendaButton = (ImageView) getView().findViewById(R.id.fragment_dialer_agenda_iv);
        agendaButton.setOnClickListener(new DialerAgendaClickListener(this));
        contactOptions = getResources().getStringArray(R.array.select_contact_dialog_options);
    }

    //show a list dialog with a couple of options
    final void showContactDialog() {
        String dialogTitle = getResources().getString(R.string.select_contact_dialog_title);
        DialogManager.showListDialog(getActivity(), dialogTitle, contactOptions, this);
    }

    @Override
    public void onItemSelected(String text) {
        // Both options open SelectContactActivity with request code 101 and differ only in the
        // boolean extra; onActivityResult reads the result. Any other text just closes the dialog.
        if(text.equals(contactOptions[0])){
            Intent i = new Intent(getActivity(), SelectContactActivity.class);
            i.putExtra("isHMPConstacts", true);
            startActivityForResult(i, 101);
        }else if(text.equals(contactOptions[1])){
            Intent i = new Intent(getActivity(), SelectContactActivity.class);
            i.putExtra("isDeviceContacts", true);
            startActivityForResult(i, 101);
        }
        DialogManager.dismissDialog();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        user = HeeHaw.getDataStore().getUser(getActivity());
        countries = new ArrayList<>();
        countryAdapter = new CountryAdapter(getActivity(), countries, true);
        countrySpinner.setAdapter(countryAdapter);
        // After the list exists: a loader that already holds data delivers it inside initLoader.
        getLoaderManager().initLoader(0, null, this);
        ((PhoneNumberPickerListener)getActivity()).showAvailableNumbers(HeeHaw.getDataStore().getUser(getActivity()).getAllocatedPhoneNumbers(), this);
    }

    /**
     * Stores the choice and caches it, so the next call made from callDialedNumber uses it as the
     * caller.
     */
    public void selectPhoneNumber(TwilioPhoneNumber selectedNumber) {
        HeeHaw.getDataStore().setSelectedPhoneNumber(getActivity(), selectedNumber);
        phoneNumber = selectedNumber;
    }

    @Override
    public void onTabSelected(int tabIndex) {
        // Tab 3 deletes, tab 2 calls only when checkPhoneNumberStatus returns 0, and tab 1 opens
        // the contact editor with the parsed number, which is null if parsing fails; other indexes
        // are ignored.
        switch (tabIndex){
            case 3:
                deleteDigit();
                break;
            case 2:
                if(AppUtils.checkPhoneNumberStatus(getActivity()) == 0){
                    callDialedNumber();
                }
                break;
            case 1:
                Intent i = new Intent(getActivity(), AddOrEditContactActivity.class);
                i.putExtra("contactNumber", getDialedNumber());
                startActivity(i);
                break;
            default:
                break;
        }
    }

    //removes the digit before the cursor
    private void deleteDigit() {
        // Example: text "1234" with the cursor at 2 removes index 1 to give "134" and puts the
        // cursor back at 1. A cursor at 0 leaves the text alone, and setText resets the cursor,
        // which is why it is restored afterwards.
        if(numberField.getText().length() > 0 && numberField.getSelectionEnd() > 0){
            int cursorPos = numberField.getSelectionEnd() - 1;
            StringBuilder sb = new StringBuilder(numberField.getText());
            sb.deleteCharAt(cursorPos);
            numberField.setText(sb.toString());
            if(sb.toString().length() > 0){
                numberField.setSelection(cursorPos);
            }
        }
    }

    //start a call to dialed number
    private void callDialedNumber() {
        // An empty field does nothing; text that cannot be parsed shows an error that quotes the
        // raw input.
        if (numberField.getText().length() > 0) {
            String parsedNumber = getDialedNumber();
            if(TextUtils.isEmpty(parsedNumber)){
                ErrorHandler2.showMessage(getActivity(), getString(R.string.error_call_number_not_valid, numberField.getText().toString()));
            }else {
                // Uses the phoneNumber field, the outgoing number, not the parsed destination.
                startCall(phoneNumber.getPhoneNumber(), parsedNumber, phoneNumber.getSid(), contact!=null?contact.getName():null);
            }
        }
    }

    /*compose the final number to be called
    from the typed number and the country selected in the spinner,
    returns null if the number can't be parsed */
    private String getDialedNumber() {
        String rawNumber;
        // Expects the spinner to hold a selected Country, whose ISO code becomes the default
        // region for numbers typed without a plus sign.
        String selectedCountry = ((Country) countrySpinner.getSelectedItem()).getCountryCode();
        String parsedPhoneNumber = null;
        PhoneNumberUtil parser = PhoneNumberUtil.getInstance();
        PhoneNumber phoneNumber = null;
        try {
            rawNumber = numberField.getText().toString();
            phoneNumber = parser.parse(rawNumber, selectedCountry);
        } catch (NumberParseException e) {
            return parsedPhoneNumber;
        }
        // The national number drops the leading zero that Italian numbers keep, so it is added
        // back. Example: "06 1234 5678" with region IT gives 39, the flag true and 612345678, so
        // "+390612345678". "020 7946 0000" with GB gives "+442079460000".
        parsedPhoneNumber = "+" + phoneNumber.getCountryCode() + (phoneNumber.isItalianLeadingZero() ? "0" : "") + phoneNumber.getNationalNumber();
        Log.d(TAG, "Phone parsed => " + parsedPhoneNumber);
        return parsedPhoneNumber;
    }

    //sends intent to call activity with the numbers to be called
    public void startCall(String from, String parsedPhoneNumber, String fromSID, String contactName) {
        // CallActivity reads these extra keys; contactName may be null.
        Intent callIntent = new Intent(getActivity(), CallActivity.class);
        callIntent.putExtra("From", from);
        callIntent.putExtra("To", parsedPhoneNumber);
        callIntent.putExtra("sid", fromSID);
        callIntent.putExtra("contactName", contactName);
        startActivity(callIntent);
    }

    @Override
    public void onNumberSelected(TwilioPhoneNumber selectedNumber) {
        selectPhoneNumber(selectedNumber);
    }

    @Override
    public void onNumberRemoved(TwilioPhoneNumber removedNumber) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 101:
                // Only request 101 is handled. An OK result with a SubContact extra replaces the
                // whole field with its number and then re-picks the country.
                if(resultCode == Activity.RESULT_OK && data != null
                        && data.getSerializableExtra("subContact") != null)
                {
                    numberField.setText(((SubContact)data.getSerializableExtra("subContact")).getPhoneNumber());
                    selectCountryForNumber();
                }
                break;
        }
    }

    //spinner becomes on the selected number
    private void selectCountryForNumber() {
        //if phone parses without error, find the country from dropdown
        boolean parseError = false;
        try {
            String rawNumber;
            rawNumber = numberField.getText().toString();
            PhoneNumberUtil.getInstance().parse(rawNumber, "");
        } catch (NumberParseException e) {
            parseError = true;
        }

        if(TextUtils.isEmpty(numberField.getText()) || parseError){
            String simIsoCode = AppUtils.getCountryCode2(getActivity());
            int i = 0;
            for(Country country : countries){
                // The spinner index is the loop counter, so this depends on countries being in
                // adapter order. If nothing matches, the spinner is left as it was.
                if(country.getCountryCode().equalsIgnoreCase(simIsoCode)){
                    countrySpinner.setSelection(i);
                    return;
                }
                i++;
            }
        }else{
            String rawNumber = numberField.getText().toString();
            PhoneNumberUtil parser = PhoneNumberUtil.getInstance();
            PhoneNumber phoneNumber = null;
            try {
                // Parses a second time to get the number object. The calling code is then matched
                // against each country's numeric prefix; for example, "+34…" selects the first
                // Country whose prefix is 34.
                phoneNumber = parser.parse(rawNumber, "");
            } catch (NumberParseException e) {
                return;
            }
            int countryCode = phoneNumber.getCountryCode();
            int i = 0;
            for(Country country : countries){
                if(country.getCountryPrefix() == countryCode){
                    countrySpinner.setSelection(i);
                    return;
                }
                i++;
            }
        }
    }

    @Override
    public Loader<List<Country>> onCreateLoader(int id, Bundle bundle) {
        return new CountryLoader(getActivity());
    }

    /**
     * Replaces the contents of the shared list and notifies the adapter, then selects the country
     * for whatever is in the field, so every finished load re-runs the selection.
     */
    public void updateCountries(Loader<List<Country>> loader, List<Country> countries) {
        this.countries.clear();
        this.countries.addAll(countries);
        countryAdapter.notifyDataSetChanged();
        selectCountryForNumber();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Empties the list the adapter shares.
        countries.clear();
    }

    @Override
    public void onTextSubmitted(String chars) {
        // getSelectionEnd gives -1 when there is no cursor, so the insert falls back to the start.
        // Example: "12" with the cursor at 1 and "5" pressed gives "152" and a cursor of 2; the
        // cursor moves by one character whatever chars holds.
        int cursorPos = numberField.getSelectionEnd();
        if(cursorPos < 0){
            cursorPos = 0;
        }
        StringBuilder sb = new StringBuilder(numberField.getText());
        sb.insert(cursorPos, chars);
        numberField.setText(sb.toString());
        numberField.setSelection(cursorPos + 1);
    }
}
