/*
 * Handles the outcome of a store purchase for StoreActivity. A failure shows a warning chosen by
 * response code and records the purchase for upload. A purchase that fails verification only shows
 * a warning. A verified purchase has its JSON stored, is consumed, and restarts the activity's
 * loader behind a loading dialog.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.billing.OnPurchaseListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetailsItem;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.PurchaseError;
import com.landavex.hmp.release.R;

// Callback for when a purchase is finished
class PurchaseFinishedListener implements OnPurchaseListener {
    final StoreActivity activity;

    PurchaseFinishedListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPurchaseResult(Purchase result, SkuDetailsItem purchase) {
        // Nothing happens once the activity has no billing helper.
        if (activity.billingHelper == null) return;

        if (result.isFailure()) {
            // Code 7 shows the already-owned message and -1008 shows the reselect message. Every
            // other failure code is reported as a cancelled purchase.
            if (result.getResponseCode() == 7) {
                activity.showWarning(activity.getString(R.string.inapp_already_item_owned));
            } else if (result.getResponseCode() == -1008) {
                activity.showWarning(activity.getString(R.string.unknown_error_reselect_purchase_needed));
            } else {
                activity.showWarning(activity.getString(R.string.inapp_purchase_canceled));
            }
            // Failed purchases are still handed to prepareForUpload, with the upload-to-server
            // step.
            activity.prepareForUpload(activity.currentPurchase, PurchaseError.Steps.UPLOAD_TO_SERVER);
            return;
        } else if (!activity.verifyPurchase(purchase)) {// Verify the purchase.
            activity.showWarning(activity.getString(R.string.inapp_error_settingup));
        } else {
            // The JSON is stored on the current purchase before consuming. The consume result goes
            // to the activity's consumeListener.
            activity.currentPurchase.setPurchaseJson(purchase.getOriginalJson());
            activity.billingHelper.consumeAsync(purchase, activity.consumeListener);
            DialogManager.showLoading(activity);
            activity.getLoaderManager().restartLoader(0, null, activity);
        }
    }
}
