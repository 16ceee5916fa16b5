/*
 * Handles the result of the flow started by launchPurchaseFlow. After a disposal check, a failure
 * is mapped to a message by response code. A success stores the purchase JSON on the product
 * before consuming it, so StoreConsumeListener reports a product that already holds it.
 */
package com.landavex.heehaw.helpers;

import android.util.Log;

import com.landavex.heehaw.billing.OnPurchaseListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;
import com.landavex.hmp.release.R;

class StorePurchaseListener implements OnPurchaseListener{

	final PurchaseManager store;

	StorePurchaseListener(PurchaseManager store) {
		this.store = store;
	}

	@Override 
	public void onPurchaseResult(Purchase purchase, SkuDetailsItem skuDetails) {
		Log.d(PurchaseManager.tag, "After purchase in GP");

		// if we were disposed of in the meantime, quit.
		if(store.helper == null){
			Log.e(PurchaseManager.tag, "mHelper is NULL");
			return;
		}
		if(purchase.isFailure()){
			if(null != store.listener){

				// Codes 7 and -1008 get their own strings; any other failure shows the canceled
				// text. With no listener, the failure is only logged.
				if (purchase.getResponseCode() == 7)
				{
					store.listener.onStoreError(store.context.getString(R.string.inapp_already_item_owned));
				}
				else if (purchase.getResponseCode() == -1008)
				{
					store.listener.onStoreError(store.context.getString(R.string.unknown_error_reselect_purchase_needed));
				}else{
					store.listener.onStoreError(store.context.getString(R.string.inapp_purchase_canceled));
				}
			}
			Log.e(PurchaseManager.tag, "Result was failure!");
		}else{
			store.product.setPurchaseJson(skuDetails.getOriginalJson());

			store.helper.consumeAsync(skuDetails, new StoreConsumeListener(this));

		}
	}
}
