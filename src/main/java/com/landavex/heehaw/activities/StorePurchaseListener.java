package com.landavex.heehaw.activities;

import com.landavex.heehaw.billing.OnResultListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.hmp.release.R;

/**
 * Listener that updates the store with the billing result
 */
class StorePurchaseListener implements OnResultListener {

    final StoreActivity activity;

    StorePurchaseListener(StoreActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onResult(Purchase result) {
        // A result that is neither success nor failure leaves billingAvailable as it was.
        if (result.isSuccess()) {
            activity.billingAvailable = true;
            // Products that arrived before the setup finished are priced now.
            if (activity.products != null) {
                activity.productsAvailable(activity.products);
            }
        } else if (result.isFailure()) {
            activity.billingAvailable = false;
            activity.showWarning(activity.getString(R.string.inapp_error_settingup));
        }
    }

}
