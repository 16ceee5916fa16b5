/*
 * Drives an in-app store session. startStore creates a BillingHelper with the assembled key and
 * starts setup; StoreSetupListener then calls queryInventory, whose result reaches
 * StoreInventoryListener and ends in onProductsLoaded. launchPurchaseFlow remembers the chosen
 * product, which StorePurchaseListener and StoreConsumeListener read back. Those listeners share
 * this object's package-private fields, and dispose nulls helper and listener so that late
 * callbacks stop.
 */
package com.landavex.heehaw.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landavex.heehaw.billing.BillingHelper;
import com.landavex.heehaw.billing.OnInventoryListener;
import com.landavex.heehaw.billing.OnPurchaseListener;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager 
{
	static final String tag = PurchaseManager.class.getSimpleName();
	
	StoreListener listener;
	CountryPurchase countryPurchase;
	BillingHelper helper;
	
	private OnInventoryListener inventoryListener = new StoreInventoryListener(this);

	Context context;
	Product product;
	
	private OnPurchaseListener purchaseListener = new StorePurchaseListener(this);
	
	public PurchaseManager(Context context) 
	{
		this.context = context;
	}

	public void dispose()
	{
		Log.d(tag, "Cancelling store. Setting everything to null");
		if (helper != null) 
		{
			helper.dispose();
			helper = null;
		}
		
		listener = null;
	}

	public void startStore(final CountryPurchase countryPurchase, final StoreListener iabListener)
	{
		Log.d(tag, "PURCHASE FLOW. Starting store. startStore");
		this.listener = iabListener;
		this.countryPurchase = countryPurchase;
		
        String base64EncodedPublicKey = PublicKeyProvider.getPublicKey();
        
		// Create the helper, passing it our context and the public key
        helper = new BillingHelper(context, base64EncodedPublicKey);
        helper.enableDebugLogging(true);
        
        helper.startSetup(new StoreSetupListener(this));
	}
	
	public void queryInventory() 
	{
		List<String> androidProductsIds = new ArrayList<String>();
		for (Product productEntry : countryPurchase.getProducts()) 
		{
			androidProductsIds.add(productEntry.getAndroidProductId());
		}

		// An IllegalStateException from the helper is reported as the setup error string rather
		// than thrown to the caller.
		try {
			helper.queryInventoryAsync(true, androidProductsIds, inventoryListener);
		}catch (IllegalStateException ex)
		{
			if(null != listener)
			{
				listener.onStoreError(context.getString(R.string.inapp_error_settingup));
			}
		}
	}
	
	/**
	 * context must be an Activity for this cast, and helper must already exist from startStore;
	 * the purchase screen is launched with request code 10001.
	 */
	public void launchPurchaseFlow(Product product) 
	{
		this.product = product;
		
		Log.d(tag, "PURCHASE FLOW: Launching flow with mPurchaseFinishedListener " + purchaseListener);
		
		helper.launchPurchaseFlow((Activity) context, 
				product.getAndroidProductId(), 10001, 
				purchaseListener, "");
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) 
	{
		return helper.handleActivityResult(requestCode, resultCode, data);
	}
}
