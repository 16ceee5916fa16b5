/*
 * Callback receiving a single operation result with nothing else attached.
 */
package com.landavex.heehaw.billing;

public interface OnResultListener {
    void onResult(Purchase result);
}
