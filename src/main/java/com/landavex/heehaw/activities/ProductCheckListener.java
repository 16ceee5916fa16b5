/*
 * Billing setup listener. On success it marks billing as connected on the activity and asks
 * ApiClient for the credits available to purchase. Failures are ignored.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.billing.OnResultListener;
import com.landavex.heehaw.billing.Purchase;

class ProductCheckListener implements OnResultListener {
	final NavigationManagerActivity activity;
	ProductCheckListener(NavigationManagerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onResult(final Purchase result) {
		if (result.isSuccess()) {
			activity.billingConnected = true;
			ApiClient.getInstance(activity).getCreditsToPurchase2();
		}
	}
}
