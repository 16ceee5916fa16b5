/*
 * Public entry to the billing core. startSetup binds to Play's billing service through
 * BillingConnection; once setupDone is true, queryInventoryAsync and the consume methods run their
 * work on a new thread with a main-looper handler for results, and launchPurchaseFlow opens Play's
 * screen, whose outcome arrives later through handleActivityResult. Each operation takes the
 * single busy flag when it starts, so a second one started before the first is done throws.
 * dispose unbinds and makes later operations throw.
 */
package com.landavex.heehaw.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing through Play's billing service (v3): setup, inventory query, purchase and
 * consume. Results of async operations are posted to the main thread; only one runs at a time.
 * Every purchase is checked against the public key given here before it is reported as bought.
 */
public class BillingHelper extends BillingClient {

    private BillingConnection connection;
    /**
     * The request code of the purchase in progress; handleActivityResult answers only to it.
     */
    private int requestCode;
    /**
     * Set only while a purchase screen is open; while it is null handleActivityResult ignores
     * every result.
     */
    private OnPurchaseListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context is kept, so the helper holds no reference to the calling
        // activity.
        this.context = context.getApplicationContext();
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        checkNotDisposed();
        debugLog = enable;
    }

    /**
     * Binds to the billing service; the listener gets the setup result. Without the service the
     * result is 3 (billing unavailable).
     */
    public void startSetup(OnResultListener listener) {
        checkNotDisposed();
        if (setupDone) {
            throw new IllegalStateException("Billing helper is already set up.");
        }
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding needs an explicit intent, so the first service that answers the action is looked
        // up and named.
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (services == null || services.isEmpty()) {
            if (listener != null) {
                listener.onResult(new Purchase(3, "Billing service unavailable on device."));
            }
            return;
        }
        ServiceInfo info = services.get(0).serviceInfo;
        serviceIntent.setClassName(info.packageName, info.name);
        connection = new BillingConnection(this, listener);
        // The setup result arrives later in BillingConnection.onServiceConnected, not here.
        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The name NavigationManagerActivity starts setup under.
     */
    public void setSetupListener(OnResultListener listener) {
        startSetup(listener);
    }

    public void dispose() {
        logDebug("Disposing.");
        setupDone = false;
        // Unbinding happens only if a connection was made; a helper whose setup found no service
        // has nothing to unbind.
        if (connection != null && context != null) {
            context.unbindService(connection);
        }
        disposed = true;
        connection = null;
        service = null;
        // Clearing the purchase listener makes a purchase result that arrives after dispose return
        // false in handleActivityResult instead of throwing.
        purchaseListener = null;
    }

    /**
     * Throws IllegalStateException when setup has not succeeded or another operation is running.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, OnInventoryListener listener) {
        // The checks run before flagStartAsync, so a call that fails them leaves the busy flag
        // free.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new InventoryRefreshTask(this, querySkuDetails, skus, listener,
                new Handler(Looper.getMainLooper()))).start();
    }

    /**
     * Starts Play's purchase screen; its result comes back through handleActivityResult, which
     * the activity must call from onActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnPurchaseListener listener,
                                   String payload) {
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        Purchase result;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            int response = getResponseCode(buyIntentBundle);
            // Response 0 carries the pending intent for Play's screen; any other code ends the
            // flow at once.
            if (response == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Request code and listener are stored before the screen starts so its result can
                // be matched to them.
                this.requestCode = requestCode;
                this.purchaseListener = listener;
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
            result = new Purchase(response, "Unable to buy item");
        } catch (IntentSender.SendIntentException e) {
            result = new Purchase(-1004, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new Purchase(-1001, "Remote exception while starting purchase flow");
        }
        // On each failure path the busy flag is freed before the listener runs, so the listener
        // may start another operation; the purchase it gets is null.
        notifyTaskDone();
        if (listener != null) {
            listener.onPurchaseResult(result, null);
        }
    }

    /**
     * Returns false for a request code this helper did not start. A purchase reported as paid
     * whose signature does not verify ends with -1003.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This test comes before the disposed and setup checks, so results meant for other screens
        // pass through untouched.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        checkNotDisposed();
        checkSetupDone("handleActivityResult");
        notifyTaskDone();
        // The listener is taken and cleared first, so a repeated result for the same code returns
        // false.
        OnPurchaseListener listener = purchaseListener;
        purchaseListener = null;
        Purchase result;
        SkuDetailsItem purchase = null;
        // Extras without a code count as 0. Example: RESULT_OK with code 7 gives result 7,
        // RESULT_CANCELED gives -1005 whatever the code, and any other result code gives -1006.
        int response = data == null ? -1002 : getResponseCode(data.getExtras());
        if (data == null) {
            result = new Purchase(-1002, "Null data in IAB result");
        } else if (resultCode == Activity.RESULT_OK && response == 0) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            if (purchaseData == null || signature == null) {
                result = new Purchase(-1008, "IAB returned null purchaseData or dataSignature");
            } else {
                try {
                    // The purchase is built before the check, so the listener also gets it when
                    // verification fails with -1003.
                    purchase = new SkuDetailsItem(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = verifyPurchase(purchaseData, signature)
                            ? new Purchase(0, "Success")
                            : new Purchase(-1003, "Signature verification failed for sku " + purchase.getSku());
                } catch (JSONException e) {
                    result = new Purchase(-1002, "Failed to parse purchase data.");
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            result = new Purchase(response, "Problem purchasing item.");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            result = new Purchase(-1005, "User canceled.");
        } else {
            result = new Purchase(-1006, "Unknown purchase response.");
        }
        logDebug("Purchase result: " + result);
        if (listener != null) {
            listener.onPurchaseResult(result, purchase);
        }
        return true;
    }

    public void consumeAsync(SkuDetailsItem purchase, OnSingleConsumeListener listener) {
        List<SkuDetailsItem> purchases = new ArrayList<SkuDetailsItem>();
        purchases.add(purchase);
        // A single consume runs as a batch of one with no batch listener; ConsumeSingleNotifier
        // reads item 0.
        consumeAsync(purchases, listener, null);
    }

    public void consumeAllAsync(List<SkuDetailsItem> purchases, OnBatchConsumeListener listener) {
        consumeAsync(purchases, null, listener);
    }

    private void consumeAsync(List<SkuDetailsItem> purchases, OnSingleConsumeListener single,
                              OnBatchConsumeListener batch) {
        checkNotDisposed();
        checkSetupDone("consume");
        flagStartAsync("consume");
        // ConsumeAllTask gets both listeners; through the two public methods one of them is always
        // null.
        new Thread(new ConsumeAllTask(this, purchases, single, new Handler(Looper.getMainLooper()), batch)).start();
    }
}
