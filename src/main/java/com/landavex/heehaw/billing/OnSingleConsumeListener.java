/*
 * Callback receiving one consumed item and the result of consuming it.
 */
package com.landavex.heehaw.billing;

public interface OnSingleConsumeListener {
    void onConsumed(SkuDetailsItem item, Purchase result);
}
