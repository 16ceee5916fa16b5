/*
 * Receives the batch consume result for owned purchases that StoreInventoryListener consumes. The
 * loop walks the failed purchases and stops at the first one reporting failure.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.billing.OnBatchConsumeListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;

import java.util.List;

class PurchaseStatusListener implements OnBatchConsumeListener {
    final StoreInventoryListener inventoryListener;

    PurchaseStatusListener(StoreInventoryListener inventoryListener) {
        this.inventoryListener = inventoryListener;
    }

    @Override
    public void onConsumedAll(List<SkuDetailsItem> consumedSkuDetails, List<Purchase> failedPurchases) {
        if (failedPurchases.size() > 0) {
            for (Purchase p : failedPurchases) {
                if (p.isFailure()) {
                    break;
                }
            }
        }
    }
}
