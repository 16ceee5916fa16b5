/*
 * Handles the result of an inventory query. Any purchases still present in the inventory are
 * handed to billingHelper for consumption, with PurchasesVerifiedListener receiving the outcome.
 * When the query succeeded, the store prices of the activity's products are compared with their
 * local prices. That gives a simulated exchange rate and a currency symbol, which are written to
 * default shared preferences before the home fragment is refreshed.
 */
package com.landavex.heehaw.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.reporting.crash.CrashReporter;
import com.landavex.heehaw.billing.Inventory;
import com.landavex.heehaw.billing.OnInventoryListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetails;
import com.landavex.heehaw.model.Product;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ExchangeRateUpdater implements OnInventoryListener {
	/**
	 * Largest ratio of store price to local price seen so far. It starts at 0 and is kept across
	 * calls on the same instance, so it never decreases.
	 */
	private float exchangeRate;
	final NavigationManagerActivity activity;
	ExchangeRateUpdater(NavigationManagerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onInventoryResult(final Purchase result, final Inventory inventory) {
		if(inventory != null && inventory.getPurchases() != null && inventory.getPurchases().size() > 0) //There are purchases that need to be consumed
		{
			activity.billingHelper.consumeAllAsync(inventory.getPurchases(), new PurchasesVerifiedListener(this));
		}
		// Consumption above starts whatever the result. The rate is recomputed only when the query
		// succeeded and a billing helper exists.
		if (activity.billingHelper != null && result.isSuccess()) {
			// update the exchange rate
			updateExchangeRate(inventory);
			// update text values
			activity.refreshHomeFragment();
		}
	}

	private void updateExchangeRate(final Inventory inventory) {
		String currencySymbol = null;
		for (Product p : activity.products) {
			final SkuDetails details = inventory.getSkuDetails(p.getAndroidProductId());
			if (details != null) {
				// Commas become dots so that prices written with a decimal comma parse, e.g. "1,99
				// €" becomes "1.99 €".
				final String price = details.getPrice().replace(',', '.');
				final Pattern pattern = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
				final Matcher matcher = pattern.matcher(price);
				if(matcher.find()) {
					final String priceStr = matcher.group();
					try {
						// E.g. a store price of "1.99" against a local price of "0.99" gives about
						// 2.01, which is kept only if it beats the current rate.
						exchangeRate = Math.max(Float.parseFloat(priceStr) / Float.parseFloat(p.getPriceInLocalCurrency()), exchangeRate);
					} catch (NumberFormatException e) {
						CrashReporter.setString("Locale", Locale.getDefault().toString());
						CrashReporter.logException(e);
						// A malformed number ends the scan and skips both preference writes below.
						return;
					}
					if(currencySymbol == null) //S'assurer de n'en récupèrer qu'une
						currencySymbol = price.replace(priceStr, "").trim();
				}
			}
		}
		final SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(activity);
		defaultPrefs.edit().putFloat("exchangeRateSimulated", exchangeRate).apply();
		// The symbol is stored as null if no product had details containing a number.
		defaultPrefs.edit().putString("deviceCurrencySymbol", currencySymbol).apply();
	}
}
