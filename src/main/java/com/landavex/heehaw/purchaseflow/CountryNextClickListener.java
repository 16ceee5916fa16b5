/*
 * Sends the country the spinner currently shows to the host when Next is tapped. The spinner's
 * adapter must hold CountryPurchase items, or the cast fails.
 */
package com.landavex.heehaw.purchaseflow;

import android.view.View;

import com.landavex.heehaw.model.CountryPurchase;

class CountryNextClickListener implements View.OnClickListener{
	final CountryFragment countryFragment;

	CountryNextClickListener(CountryFragment countryFragment){
		this.countryFragment = countryFragment;
	}

	@Override
	public void onClick(View view) {
		CountryPurchase selectedCountry = (CountryPurchase)countryFragment.countrySpinner.getSelectedItem();
		countryFragment.flowListener.onCountryPurchaseSelected(selectedCountry);
	}
}
