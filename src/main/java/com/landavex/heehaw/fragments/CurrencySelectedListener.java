/*
 * Saves a newly chosen currency to preferences, uploads the settings and starts
 * ExchangeRateService. It does nothing when the selection equals the stored value.
 */
package com.landavex.heehaw.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;

import com.landavex.heehaw.services.ExchangeRateService;

final class CurrencySelectedListener implements OnItemSelectedListener {
	final AccountFragment fragment;

	CurrencySelectedListener(AccountFragment currencySelectedListener) {
		fragment = currencySelectedListener;
	}

	public void onItemSelected(AdapterView<?> adapterview, View view, int i, long l) {

		String currency = fragment.prefs.getString("exchangeRateCurrency", "Play Store Currency");
		String selected = (String) fragment.currencySpinner.getAdapter().getItem(i);
		// The spinner also reports its initial selection, and this comparison skips it. For
		// example, a stored "EUR" with "EUR" selected writes and uploads nothing.
		if (!currency.equals(selected)) {
			fragment.prefs.edit().putString("exchangeRateCurrency", selected).commit();
			fragment.uploadSettings();
			// The rate of the chosen currency, then hourly (ExchangeRateService's alarm).
			fragment.getActivity().startService(new Intent(fragment.getActivity(), ExchangeRateService.class));
		}
	}

	public void onNothingSelected(AdapterView<?> adapterview) {
	}
}
