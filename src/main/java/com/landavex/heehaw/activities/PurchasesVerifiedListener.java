/*
 * Receives the results of consuming the leftover purchases sent by ExchangeRateUpdater. It walks
 * the purchase list without any effect and never reads the held updater or the items list.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.billing.OnBatchConsumeListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;

import java.util.Iterator;
import java.util.List;

class PurchasesVerifiedListener implements OnBatchConsumeListener {
	final ExchangeRateUpdater updater;
	PurchasesVerifiedListener(ExchangeRateUpdater updater) {
		this.updater = updater;
	}
	@Override
	public void onConsumedAll(final List<SkuDetailsItem> items, final List<Purchase> purchases) {
		// Scans the results up to the first failure; nothing else is done with them
		if(purchases.size() > 0) {
			Iterator<Purchase> iterator = purchases.iterator();
			while (iterator.hasNext() && !iterator.next().isFailure()) {
			}
		}
	}
}
