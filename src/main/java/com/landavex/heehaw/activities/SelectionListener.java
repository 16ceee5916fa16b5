/*
 * Callback interface through which selection views report a user's choice back to the screen that
 * implements it. It has one method for each kind of selectable item, plus events for an enabled
 * change and for entered text.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.heehaw.model.TwilioPhoneNumber;

public interface SelectionListener {
	void onProductSelected(final Product product);
	void onProductToggled(final Product product, final boolean on);
	void onPhoneNumberSelected(final TwilioPhoneNumber number);
	void onCountryPurchaseSelected(CountryPurchase p);
	void onStatePurchaseSelected(StatePurchase p);
	void onEnabledChanged(boolean enabled);
	void onTextEntered(String text);
}
