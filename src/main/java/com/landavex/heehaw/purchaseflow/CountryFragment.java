/*
 * Shows the purchasable countries from the arguments in a spinner and hands the chosen one to the
 * host when Next is tapped. The initial selection is the entry whose ISO code matches the device's
 * country code. If there is no match, it falls back to the US entry, or else to the first entry.
 * The host activity must implement SelectionListener and gets this step's title on every resume.
 */
package com.landavex.heehaw.purchaseflow;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import com.landavex.heehaw.activities.SelectionListener;
import com.landavex.heehaw.adapters.PurchaseCountryAdapter;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class CountryFragment extends Fragment{
    Spinner countrySpinner;
    SelectionListener flowListener;

    private ArrayList<CountryPurchase> countries;
    private PurchaseCountryAdapter countriesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_purchase_flow_countries, container, false );
        // Button
        Button nextBtn = (Button)view.findViewById(R.id.purchase_flow_countries_next_btn);
        nextBtn.setOnClickListener(new CountryNextClickListener(this));
        // Spinner
        countries = getArguments().getParcelableArrayList("countriesPurchase");
        countrySpinner = (Spinner) view.findViewById(R.id.purchase_flow_countries_country_spinner);
        countriesAdapter = new PurchaseCountryAdapter(getActivity(), countries);
        countrySpinner.setAdapter(countriesAdapter);
        // Set selected country
        boolean selectionMade = false;
        String countryCode2 = AppUtils.getCountryCode2(getActivity());
        // Stays 0 when no entry is "US", so the first country is the final fallback.
        int usPosition = 0;
        for (int i = 0; i < countries.size(); i++) {
            String countryIsoCode = countries.get(i).getIso();
            // ISO codes compare case-insensitively. The loop stops at the first device-country
            // match, so a US entry found later is ignored. With [CA, US, MX] and device "mx": i=1
            // records usPosition=1, and i=2 matches and selects 2. With device "fr", nothing
            // matches and 1 is selected.
            if (countryIsoCode.equalsIgnoreCase(countryCode2)) {
                countrySpinner.setSelection(i);
                selectionMade = true;
                break;
            } else if (countryIsoCode.equalsIgnoreCase("US")) {
                usPosition = i;
            }
        }
        // Selection was not made
        if (!selectionMade) {
            countrySpinner.setSelection(usPosition);
        }
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast fails fast at attach time if the host does not implement SelectionListener.
            flowListener = (SelectionListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement PurchaseFlowInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tells the host which step is showing each time this screen resumes.
        flowListener.onTextEntered(getString(R.string.country));
    }
}
