/*
 * Callback receiving a purchase result together with the purchased item's details.
 */
package com.landavex.heehaw.billing;

public interface OnPurchaseListener {
    void onPurchaseResult(Purchase result, SkuDetailsItem info);
}
