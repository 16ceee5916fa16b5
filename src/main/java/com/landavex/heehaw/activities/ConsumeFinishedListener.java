/*
 * Receives the billing layer's single-item consume result on behalf of a StoreActivity. When the
 * callback arrives it reads the activity's billingHelper field, which is null-checked before use
 * elsewhere in the store code.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.billing.OnSingleConsumeListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;

//Called when consumption is complete
class ConsumeFinishedListener implements OnSingleConsumeListener {
    final StoreActivity activity;

    ConsumeFinishedListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConsumed(SkuDetailsItem purchase, Purchase result) {
        if (activity.billingHelper == null) {}
    }
}
