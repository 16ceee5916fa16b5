/*
 * Sends a product purchase or renewal to the server on a background thread and delivers the user
 * the server returns. fetchUser picks one of four ApiClient calls from the promo code, old sku and
 * new sku, and records an analytics event on success. The result then passes through setUser's
 * caching, like the other loaders here.
 */
package com.landavex.heehaw.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.crash.reporting.CrashReporter;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.User;

public class ProductPurchaseLoader extends AsyncTaskLoader<User> {
    private static final String TAG = ProductPurchaseLoader.class.getSimpleName();
    /**
     * When non-null, this marks the request as a renewal of this sku.
     */
    private String oldSku;
    private Product product;
    private String promoCode;
    private String sku;
    private User user;

    public void deliverResult(User user) {
        setUser(user);
    }

    public User loadInBackground() {
        return fetchUser();
    }

    public void onCanceled(User user) {
        cancelUser(user);
    }

    /**
     * Leaves promoCode null, which TextUtils.isEmpty treats as empty, so this loader never takes
     * the vendor purchase path.
     */
    public ProductPurchaseLoader(Context context, Product product, String sku, String oldSku) {
        super(context);
        this.product = product;
        this.sku = sku;
        this.oldSku = oldSku;
    }

    public ProductPurchaseLoader(Context context, Product product, String sku, String oldSku, String promoCode) {
        super(context);
        this.product = product;
        this.sku = sku;
        this.oldSku = oldSku;
        this.promoCode = promoCode;
    }

    public User fetchUser() {
        User user = null;
        // The push token saved by PelvoniaBuildCallback; it is null if none has been stored yet
        // and is sent as it is.
        String pushToken = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("prefsPushToken", null);
        try {
            // A non-empty promo code takes priority over any old sku. Otherwise a non-null old sku
            // means a renewal, and with neither the request is a plain purchase.
            if (!TextUtils.isEmpty(this.promoCode)) {
                user = ApiClient.getInstance(getContext()).purchaseProductWithVendor(this.product.getToken(), this.sku, this.promoCode, pushToken, this.product.getPurchaseJson());
            } else if (this.oldSku != null) {
                // The same sku renews with a null third argument. For example, oldSku "a" and sku
                // "b" pass "b" as that argument.
                if (this.oldSku.equals(this.sku)) {
                    user = ApiClient.getInstance(getContext()).renewProduct2(this.oldSku, this.product.getToken(), null, pushToken, this.product.getPurchaseJson());
                } else {
                    user = ApiClient.getInstance(getContext()).renewProduct2(this.oldSku, this.product.getToken(), this.sku, pushToken, this.product.getPurchaseJson());
                }
            } else {
                user = ApiClient.getInstance(getContext()).purchaseProduct2(this.product.getToken(), this.sku, pushToken, this.product.getPurchaseJson());
            }
        } catch (Exception e) {
            // Failures are printed and reported and leave user null, so null is delivered and no
            // analytics event fires.
            e.printStackTrace();
            CrashReporter.report(e);
        }
        // Promo-code purchases are never tracked. Otherwise renewals, packages and other products
        // each get their own event, and the last is tracked by the product's calling credit value.
        if (user != null && TextUtils.isEmpty(this.promoCode)) {
            if (this.oldSku != null) {
                AnalyticsTracker.getInstance(getContext()).trackRenewal(this.product.getAndroidProductId());
            } else if (this.product.isPackage()) {
                AnalyticsTracker.getInstance(getContext()).trackPurchase(this.product.getAndroidProductId());
            } else {
                AnalyticsTracker.getInstance(getContext()).trackCreditPurchase(String.valueOf(this.product.getTwilioCallingCredit()));
            }
        }
        return user;
    }

    public void setUser(User user) {
        // After a reset the new user is released and not stored. A different previous user is
        // released only after the new one is delivered.
        if (isReset()) {
            releaseUser(user);
            return;
        }
        User oldUser = this.user;
        this.user = user;
        if (isStarted()) {
            super.deliverResult(user);
        }
        if (oldUser != null && oldUser != user) {
            releaseUser(oldUser);
        }
    }

    /**
     * A cached user is delivered at once. The server call repeats only when nothing is cached or
     * the content has changed, so a restart alone does not send the purchase twice.
     */
    protected void onStartLoading() {
        if (this.user != null) {
            setUser(this.user);
        }
        if (takeContentChanged() || this.user == null) {
            forceLoad();
        }
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    protected void onReset() {
        // Cancels any running request before clearing the cached user.
        onStopLoading();
        if (this.user != null) {
            releaseUser(this.user);
            this.user = null;
        }
    }

    public void cancelUser(User user) {
        super.onCanceled(user);
        releaseUser(user);
    }

    private void releaseUser(User user) {
    }
}
