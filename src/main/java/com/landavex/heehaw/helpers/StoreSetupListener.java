/*
 * Setup result for the helper created in startStore. Failure reports the setup error string to the
 * store listener if one is set; success continues with queryInventory.
 */
package com.landavex.heehaw.helpers;

import com.landavex.heehaw.billing.OnResultListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.hmp.release.R;

class StoreSetupListener implements OnResultListener 
{
	final PurchaseManager store;
	
	StoreSetupListener(PurchaseManager store) 
	{
		this.store = store;
	}

	@Override
	public void onResult(Purchase result) 
	{
		if (result.isFailure()) 
		{
			if(null != store.listener)
			{
				store.listener.onStoreError(store.context.getString(R.string.inapp_error_settingup));
			}
		} 
		else 
		{
			store.queryInventory();
		}
	}
}
