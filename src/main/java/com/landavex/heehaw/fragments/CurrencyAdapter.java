/*
 * Renders the account screen's currency list. Row 0 shows its own text with the device currency
 * symbol from preferences. Every other row is read as a currency code and shown as "CODE
 * (symbol)", with USD forced to "$". The dropdown reuses the same row view.
 */
package com.landavex.heehaw.fragments;

import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.landavex.hmp.release.R;

import java.util.Currency;
import java.util.List;

class CurrencyAdapter extends ArrayAdapter<String> {
	final AccountFragment fragment;
	private TextView label;

	public CurrencyAdapter(AccountFragment settingsfragment, Context context, int i, List list) {
		super(context, i, list);
		fragment = settingsfragment;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.row_currency, null);
		}
		label = (TextView)convertView.findViewById(R.id.row_currency);

		// Entries after the first must be valid currency codes, since Currency.getInstance throws
		// for anything else. For example, "USD" renders as "USD ($)".
		if (position != 0) {
			Currency currency = Currency.getInstance(getItem(position));
			String s = currency.getSymbol();

			if (currency.getCurrencyCode().equalsIgnoreCase("USD")) {
				s = "$";
			}

			label.setText(currency.getCurrencyCode() + " (" + s + ")");
		} else {
			// The symbol falls back to "$" when no device symbol has been stored.
			String s2 = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity())
					.getString("deviceCurrencySymbol", "$");
			label.setText((String) getItem(position) + " (" + s2 + ")");
		}

		return convertView;

	}

	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}

}
