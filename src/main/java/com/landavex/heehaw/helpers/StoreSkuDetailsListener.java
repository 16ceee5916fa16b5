/*
 * Receives the batch-consume result that StoreInventoryListener requests for purchases left in the
 * inventory. Its handler is empty, so that completion triggers nothing further.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.billing.OnBatchConsumeListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;

import java.util.List;

class StoreSkuDetailsListener implements OnBatchConsumeListener 
{
	final StoreInventoryListener owner;

	StoreSkuDetailsListener(StoreInventoryListener owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onConsumedAll(List<SkuDetailsItem> items, List<Purchase> results) 
	{
	}
}
