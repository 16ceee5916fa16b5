/*
 * Handles the result of PurchaseManager.queryInventory. Purchases still held are consumed in one
 * batch, then each product of the country purchase is matched to its store details. Matched
 * products are updated in place with title, description and local price, sorted by calling credit
 * and passed to onProductsLoaded.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.billing.Inventory;
import com.landavex.heehaw.billing.OnInventoryListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetails;
import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

import java.util.ArrayList;
import java.util.Collections;

class StoreInventoryListener implements OnInventoryListener 
{
	final PurchaseManager store;

	StoreInventoryListener(PurchaseManager store) 
	{
		this.store = store;
	}

	@Override
	public void onInventoryResult(Purchase result, Inventory inventory) 
	{
		// Consume any purchases still held in the inventory
		if(inventory != null && inventory.getPurchases() != null && inventory.getPurchases().size() > 0)
		{
			// Started before the disposal and failure checks, so held purchases are consumed even
			// when the result reports failure.
			store.helper.consumeAllAsync(inventory.getPurchases(), new StoreSkuDetailsListener(this));
		}
		
		// Have we been disposed of in the meantime? If so, quit.
		if (store.helper == null) 
		{
			return;
		}

		if (result.isFailure()) 
		{
			if(null != store.listener)
			{
				store.listener.onStoreError(store.context.getString(R.string.inapp_error_settingup));
			}
		} 
		else 
		{
			ArrayList<Product> productsList = new ArrayList<Product>();
			
			for (Product productEntry : store.countryPurchase.getProducts()) 
			{
				SkuDetails skuDetails = inventory.getSkuDetails(productEntry.getAndroidProductId());
				
				// Products without store details, or priced exactly "$0.0", are left out. Example:
				// credits 10 and 5 found and a third product missing give the list [5, 10].
				if (skuDetails != null && !skuDetails.getPrice().equalsIgnoreCase("$0.0")) 
				{
					productEntry.setTitle(skuDetails.getTitle());
					productEntry.setDescription(skuDetails.getDescription());
					productEntry.setPriceInLocalCurrency(skuDetails.getPrice());
					productsList.add(productEntry);
				}
			}
		    Collections.sort(productsList, new ProductCreditComparator(this));
		    if(null != store.listener)
			{
		    	store.listener.onProductsLoaded(productsList);
			}
		}
	}
}
