/*
 * Captures the generic type ArrayList<PurchaseError> so Gson can rebuild a typed list from JSON in
 * PurchaseErrorStore.
 */
package com.landavex.heehaw.storage;

import com.google.gson.reflect.TypeToken;
import com.landavex.heehaw.model.PurchaseError;

import java.util.ArrayList;

class PurchaseErrorListType extends TypeToken<ArrayList<PurchaseError>> {

    final PurchaseErrorStore store;

    PurchaseErrorListType(PurchaseErrorStore pr) {
        super();
        store = pr;
    }
}
