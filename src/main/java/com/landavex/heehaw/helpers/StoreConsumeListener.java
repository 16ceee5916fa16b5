/*
 * Final step of a purchase: once the item is consumed, the product stored by launchPurchaseFlow,
 * already holding its purchase JSON, goes to onProductPurchased2. The callback arguments are not
 * read, and a null listener, as after dispose, only logs.
 */
package com.landavex.heehaw.helpers;

import android.util.Log;

import com.landavex.heehaw.billing.OnSingleConsumeListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;

class StoreConsumeListener implements OnSingleConsumeListener 
{
	final StorePurchaseListener owner;

	StoreConsumeListener(StorePurchaseListener owner) 
	{
		this.owner = owner;
	}

	@Override
	public void onConsumed(SkuDetailsItem sku, Purchase purchase) 
	{
		Log.d(PurchaseManager.tag, "PURCHASE FLOW: Product consumed. onConsumeFinished");
		
		if (owner.store.listener != null) 
		{
			Log.d(PurchaseManager.tag, "Calling onProductPurchased");
			owner.store.listener.onProductPurchased2(owner.store.product);
		} 
		else 
		{
			Log.d(PurchaseManager.tag, "mListener WAS NULL!!!");
		}
	}
}
