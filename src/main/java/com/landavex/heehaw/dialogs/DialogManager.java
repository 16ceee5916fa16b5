/*
 * Static front end that builds dialogs through DialogFactory, shows them at once and remembers the
 * last one in a single shared slot so that dismissDialog can close it. Every show method
 * overwrites that slot without dismissing what was there, so only the most recently shown dialog
 * can be closed through dismissDialog. showCreditsPrompt also picks strings and wires a
 * CreditsPromptListener, whose buttons close the prompt through that same slot.
 */
package com.landavex.heehaw.dialogs;

import android.app.Dialog;
import android.content.Context;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

public final class DialogManager {

    /**
     * Last dialog shown by any method here; null before the first show or after dismissDialog.
     * Dialogs that close themselves, such as through an error button, leave it set.
     */
    private static BaseDialog currentDialog;

    public static void showLoading(Context context) {
        // A new factory per call binds the dialog to the given context, which must be one that can
        // show a dialog window.
        currentDialog = DialogFactory.create(context).buildLoadingDialog();
        currentDialog.show();
    }

    /**
     * Passing false blocks back presses and outside taps for the spinner.
     */
    public static void showCancelableLoading(Context context, boolean cancelable) {
        currentDialog = DialogFactory.create(context).buildCancelableLoadingDialog(cancelable);
        currentDialog.show();
    }

    public static void showInfoDialog(Context context) {
        currentDialog = DialogFactory.create(context).buildInfoDialog();
        currentDialog.show();
    }

    public static void showOptionDialog(Context context, PinDialogListener listener) {
        currentDialog = DialogFactory.create(context).buildOptionDialog(listener);
        currentDialog.show();
    }

    public static void showListDialog(Context context, String title, String[] strings, ListItemListener listener) {
        currentDialog = DialogFactory.create(context).buildListDialog(title, strings, listener);
        currentDialog.show();
    }

    public static void showContactNumberPicker(Context context, Contact cnt, SubContactListener listener) {
        currentDialog = DialogFactory.create(context).buildContactNumberDialog(cnt, listener);
        currentDialog.show();
    }

    public static void showErrorDialog(Context context, String title, String message) {
        currentDialog = DialogFactory.create(context).buildErrorDialog(title, message);
        currentDialog.show();
    }

    public static void showErrorDialogFlag(Context context, String title, String message, boolean showIcon) {
        currentDialog = DialogFactory.create(context).buildErrorDialogFlag(title, message, showIcon);
        currentDialog.show();
    }

    /**
     * cancelable is unboxed when the dialog is built, so null is not accepted.
     */
    public static void showErrorDialogNullable(Context context, String title, String message, Boolean cancelable) {
        currentDialog = DialogFactory.create(context).buildErrorDialogNullable(title, message, cancelable);
        currentDialog.show();
    }

    public static void showConfirmationWithOk(Context context, String title, String message,
                                              String okText, ConfirmationListener listener) {
        currentDialog = DialogFactory.create(context).buildConfirmationWithOkDialog(title, message, okText, listener);
        currentDialog.show();
    }

    public static void showConfirmation(Context context, String title, String message, ConfirmationListener listener) {
        // Uses the layout's default OK label.
        currentDialog = DialogFactory.create(context).buildConfirmationDialog(title, message, listener);
        currentDialog.show();
    }

    public static void showEditDialogWithMessage(Context context, String title, String message, InputType inputType, EditListener listener) {
        currentDialog = DialogFactory.create(context).buildEditDialogWithMessage(title, message, inputType, listener);
        currentDialog.show();
    }

    public static void showEditDialog(Context context, String title, InputType inputType, EditListener listener) {
        currentDialog = DialogFactory.create(context).buildEditDialog(title, inputType, listener);
        currentDialog.show();
    }

    public static void showPhoneNumberDialog(Context context, TwilioPhoneNumber phone, RenamePhoneListener listener) {
        // Uses false for the rename dialog's showDialog flag.
        showPhoneNumberDialogFlag(context, phone, listener, false);
    }

    public static void showPhoneNumberDialogFlag(Context context, TwilioPhoneNumber phone, RenamePhoneListener listener, boolean showDialog) {
        currentDialog = DialogFactory.create(context).buildPhoneNumberDialog(phone, listener, showDialog);
        currentDialog.show();
    }

    public static void showPhoneNumberRequestError(Context context, PurchaseStepListener listener) {
        currentDialog = DialogFactory.create(context).buildPhoneNumberRequestError(listener);
        currentDialog.show();
    }

    public static void showBombDialog(Context context, BombListener listener) {
        // The bomb countdown starts once show creates the dialog.
        currentDialog = DialogFactory.create(context).buildBombDialog(listener);
        currentDialog.show();
    }


    public static void showStatusDialog(Context context, WalletDialogListener listener) {
        currentDialog = DialogFactory.create(context).buildStatusDialog(listener);
        currentDialog.show();
    }


    public static void showProductDialog(Context mContext, Product product, PurchaseDialogListener listener) {
        currentDialog = DialogFactory.create(mContext).buildProductDialog(product, listener);
        currentDialog.show();
    }

    public static void showEmptyDialog(Context mContext) {
        currentDialog = DialogFactory.create(mContext).buildEmptyDialog();
        currentDialog.show();
    }

    // Prompts to buy credits, or to pick a new number when purchasePack is false
    public static void showCreditsPrompt(Context mContext, boolean purchasePack) {
        // The defaults are the out-of-credits texts: purchasePack true gives no_credits,
        // not_enough_credits and buy_credits, and the listener opens the store.
        int title = R.string.no_credits;
        int message = R.string.not_enough_credits;
        int buttonText = R.string.buy_credits;
        if (!purchasePack) {
            title = R.string.pick_your_number_title;
            message = R.string.buy_new_number;
            buttonText = R.string.pick_now;
        }
        String s = mContext.getString(title);
        String t = mContext.getString(message);
        String u = mContext.getString(buttonText);
        // purchasePack becomes the listener's openStore flag: true opens the store with the
        // credits extra, and false opens the purchase flow.
        currentDialog = DialogFactory.create(mContext).buildConfirmationWithOkDialog(s, t, u, new CreditsPromptListener(mContext, purchasePack));
        currentDialog.show();
    }


    public static Dialog showGenericDialog(Context mContext) {
        currentDialog = DialogFactory.create(mContext).buildGenericDialog();
        currentDialog.show();
        // Returned so the caller can keep its own handle beside the shared slot.
        return currentDialog;
    }


    /**
     * currentDialog is cleared after dismissing, so a second call does nothing.
     */
    public static void dismissDialog() {
        if (currentDialog != null) {
            // Dismissing a dialog that already closed itself is harmless for the platform Dialog.
            currentDialog.dismiss();
            currentDialog = null;
        }
    }
}
