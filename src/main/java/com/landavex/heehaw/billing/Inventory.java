/*
 * Holds purchases keyed by sku and product details keyed by product id. Billing code fills it
 * through the package-private add methods, and callers read it.
 */
package com.landavex.heehaw.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    /**
     * Because the map is keyed by sku, a later purchase with the same sku replaces the earlier
     * one.
     */
    Map<String, SkuDetailsItem> purchases = new HashMap();
    Map<String, SkuDetails> skuDetails = new HashMap();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return (SkuDetails) this.skuDetails.get(sku);
    }

    /**
     * Scans every purchase and returns an empty list when none has the given type.
     */
    List<String> getPurchasedSkus(String type) {
        List<String> result = new ArrayList();
        for (SkuDetailsItem detail : this.purchases.values()) {
            if (detail.getType().equals(type)) {
                result.add(detail.getSku());
            }
        }
        return result;
    }

    public List<SkuDetailsItem> getPurchases() {
        // Returns a new list, so changing it leaves the map untouched. Its order follows HashMap
        // iteration.
        return new ArrayList(this.purchases.values());
    }

    void addSkuDetails(SkuDetails skuDetails) {
        this.skuDetails.put(skuDetails.getProductId(), skuDetails);
    }

    void addPurchase(SkuDetailsItem skuDetails) {
        this.purchases.put(skuDetails.getSku(), skuDetails);
    }
}
