/*
 * Callback receiving the consumed items together with their per-item results.
 */
package com.landavex.heehaw.billing;

import java.util.List;

public interface OnBatchConsumeListener {
    void onConsumedAll(List<SkuDetailsItem> list, List<Purchase> result);
}
