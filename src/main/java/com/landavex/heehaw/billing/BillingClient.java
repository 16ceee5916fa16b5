/*
 * Holds the state and the synchronous Play calls behind the billing helper. The setup, disposed
 * and busy flags are fields shared with BillingConnection, which sets service and setupDone, and
 * with BillingHelper, which drives the calls. Each operation here first checks that the helper is
 * not disposed and that setup succeeded; async ones also take the busy flag through flagStartAsync
 * and free it with notifyTaskDone. queryInventory reads owned purchases page by page, keeps those
 * whose signature verifies and can then add item details, while consume spends a purchase's token.
 */
package com.landavex.heehaw.billing;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Core of the billing helper: the calls to Play's billing service that the async tasks run off
 * the main thread, the signature check, and the one-operation-at-a-time flag. BillingHelper is its
 * public side.
 */
abstract class BillingClient {
    static final String TAG = "BillingHelper";
    static final String ITEM_TYPE_INAPP = "inapp";

    boolean debugLog;
    /**
     * True only after the service reported billing support with response 0; checkSetupDone throws
     * while it is false.
     */
    boolean setupDone;
    /**
     * Set by dispose. Tasks still running then post no result.
     */
    boolean disposed;
    boolean asyncInProgress;
    /**
     * Name of the running operation, used only in log lines and in the message flagStartAsync
     * throws; reset to empty when the operation ends.
     */
    String asyncOperation = "";

    Context context;
    IInAppBillingService service;
    /**
     * Play's public key (Base64 X.509) that each purchase's signature is checked with.
     */
    String signatureBase64;

    void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }

    void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing helper was disposed of, so it cannot be used.");
        }
    }

    void checkSetupDone(String operation) {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * Only one async operation runs at a time; a second one throws until notifyTaskDone.
     */
    void flagStartAsync(String operation) {
        if (asyncInProgress) {
            // Example: a consume started while a refresh runs throws with both names in the
            // message, and the refresh keeps the flag.
            throw new IllegalStateException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    void notifyTaskDone() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    /**
     * A missing code means success; Play sends it as an int or a long.
     */
    static int getResponseCode(Bundle b) {
        // Example: an Integer 7 or a Long 7 both give 7; a null bundle or one without the key
        // gives 0, and a code of any other type gives -1008.
        Object o = b == null ? null : b.get("RESPONSE_CODE");
        if (o == null) {
            return 0;
        } else if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        return -1008;
    }

    /**
     * True only when the signature over the purchase JSON verifies with the key (SHA1withRSA).
     */
    boolean verifyPurchase(String signedData, String signature) {
        // Any missing piece fails verification without touching the crypto classes.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signatureBase64) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // A malformed key, an unknown algorithm or bad Base64 in the signature all throw into
            // the catch below, so they count as a failed check rather than an error.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(signatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The bytes must be exactly those Play signed, which is why SkuDetailsItem keeps the
            // raw JSON.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Signature check failed", e);
        }
        return false;
    }

    /**
     * Runs off the main thread. Owned purchases whose signature does not verify are left out, and
     * the query then fails with -1003.
     */
    Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws BillingException {
        checkNotDisposed();
        checkSetupDone("queryInventory");
        try {
            Inventory inventory = new Inventory();
            // Owned purchases are loaded first so querySkuDetails can ask for their details too.
            int response = queryPurchases(inventory);
            // A -1003 from a failed signature lands here, so the partial inventory is dropped and
            // details are never queried.
            if (response != 0) {
                throw new BillingException(response, "Error refreshing inventory (querying owned items).");
            }
            if (querySkuDetails) {
                response = querySkuDetails(inventory, moreSkus);
                if (response != 0) {
                    throw new BillingException(response, "Error refreshing inventory (querying prices of items).");
                }
            }
            return inventory;
        } catch (RemoteException e) {
            throw new BillingException(-1001, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            throw new BillingException(-1002, "Error parsing JSON response while refreshing inventory.");
        }
    }

    /**
     * Returns 0 or the first error code; pages are fetched with the continuation token, starting
     * from null, until Play returns none.
     */
    int queryPurchases(Inventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continueToken = null;
        do {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned);
            if (response != 0) {
                return response;
            }
            // All three lists must be present; a page missing any one fails the whole query with
            // -1002.
            if (!owned.containsKey("INAPP_PURCHASE_ITEM_LIST") || !owned.containsKey("INAPP_PURCHASE_DATA_LIST")
                    || !owned.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
                return -1002;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are read by the same index, so signature i belongs to
            // purchase i. A failed check does not stop the loop, and later pages are still read
            // before -1003 is returned.
            for (int i = 0; i < data.size(); i++) {
                if (verifyPurchase(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new SkuDetailsItem(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } else {
                    logDebug("Purchase signature verification FAILED. Not adding item: " + data.get(i));
                    verificationFailed = true;
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return verificationFailed ? -1003 : 0;
    }

    /**
     * Asks for details of every owned SKU plus the extra ones, each once. Example: owned [a] and
     * extra [a, b] query [a, b]; no SKUs at all return 0 without a call.
     */
    int querySkuDetails(Inventory inventory, List<String> moreSkus) throws RemoteException, JSONException {
        ArrayList<String> skuList = new ArrayList<String>(inventory.getPurchasedSkus(ITEM_TYPE_INAPP));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) {
                    skuList.add(sku);
                }
            }
        }
        if (skuList.isEmpty()) {
            return 0;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skuList);
        Bundle details = service.getSkuDetails(3, context.getPackageName(), ITEM_TYPE_INAPP, query);
        // A reply without the details list is an error even when its code is 0, and then -1002 is
        // returned.
        if (!details.containsKey("DETAILS_LIST")) {
            int response = getResponseCode(details);
            return response != 0 ? response : -1002;
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
        }
        return 0;
    }

    /**
     * Runs off the main thread.
     */
    void consume(SkuDetailsItem purchase) throws BillingException {
        checkNotDisposed();
        checkSetupDone("consume");
        // Checked in this order before any call to Play: a wrong type gives -1010, an empty token
        // -1007.
        if (!ITEM_TYPE_INAPP.equals(purchase.getType())) {
            throw new BillingException(-1010, "Items of type '" + purchase.getType() + "' can't be consumed.");
        }
        if (TextUtils.isEmpty(purchase.getToken())) {
            throw new BillingException(-1007, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = service.consumePurchase(3, context.getPackageName(), purchase.getToken());
            // A non-zero reply is thrown as it is, so Play's own code reaches the caller.
            if (response != 0) {
                throw new BillingException(response, "Error consuming sku " + purchase.getSku());
            }
            logDebug("Successfully consumed sku: " + purchase.getSku());
        } catch (RemoteException e) {
            throw new BillingException(-1001, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }
}
