/*
 * Handles taps in the country list, which works in two stages that are told apart only by the
 * current adapter type. In the first stage, tapping a country with no states requests the purchase
 * at once. Tapping a country that has states swaps the list to an AreaAdapter of those states. In
 * the second stage, a tap purchases the product for the stored country and the tapped state.
 */
package com.landavex.heehaw.store;

import android.view.View;
import android.widget.AdapterView;

import com.landavex.heehaw.adapters.AreaAdapter;
import com.landavex.heehaw.model.Country;

class CountryItemClickListener implements AdapterView.OnItemClickListener {
    final CountryListFragment countryListFragment;

    CountryItemClickListener(CountryListFragment countryListFragment) {
        this.countryListFragment = countryListFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.countryListFragment.listView.getAdapter() instanceof AreaAdapter) {
            this.countryListFragment.listener.onPurchase(this.countryListFragment.product, this.countryListFragment.selectedCountry, this.countryListFragment.states.get(position));
        } else {
            // Stored before branching so that a later tap on a state can reuse the same country.
            this.countryListFragment.selectedCountry=this.countryListFragment.countries.get(position);
            if(((Country) this.countryListFragment.countries.get(position)).getStates().isEmpty()){
                this.countryListFragment.listener.onPurchase(this.countryListFragment.product, this.countryListFragment.selectedCountry,null);
                return;
            }
            // If the country contains some states, then it is required to selec it
            this.countryListFragment.states = ((Country) this.countryListFragment.countries.get(position)).getStates();
            // From here on the AreaAdapter check above routes taps to the purchase branch, and
            // filterCountries filters states instead of countries.
            this.countryListFragment.listView.setAdapter(new AreaAdapter(this.countryListFragment.getActivity(), this.countryListFragment.states));
        }
    }
}
