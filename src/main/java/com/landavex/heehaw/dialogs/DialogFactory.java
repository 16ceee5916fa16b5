/*
 * Builds each kind of dialog in the package against one stored Context without showing it;
 * DialogManager creates a factory per call, builds the dialog and shows it. Each method returns a
 * new instance typed as BaseDialog, so callers only get the common dialog surface.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;

public final class DialogFactory extends DialogFactoryBase {

    /**
     * Static entry point; a fresh factory per call keeps no state beyond the given context.
     */
    public static DialogFactory create(Context context) {
        return new DialogFactory(context);
    }

    private Context context;

    private DialogFactory(Context context) {
        this.context = context;
    }

    /**
     * Uses the platform default cancelability, and LoadingDialog keeps its own flag true in this
     * case.
     */
    public BaseDialog buildLoadingDialog() {
        return new LoadingDialog(context);
    }

    /**
     * The flag goes both to the platform constructor and to the loading dialog's own setCancelable
     * call in onCreate.
     */
    public BaseDialog buildCancelableLoadingDialog(boolean isCancelable) {
        return new LoadingDialog(context, isCancelable);
    }

    public BaseDialog buildInfoDialog() {
        return new InfoDialog(context);
    }

    public BaseDialog buildOptionDialog(PinDialogListener listener) {
        return new PinDialog(context, listener);
    }

    public BaseDialog buildListDialog(String title, String[] items, ListItemListener listener) {
        return new ListDialog(context, title, items, listener);
    }

    public BaseDialog buildContactNumberDialog(Contact item, SubContactListener listener) {
        return new ContactNumberDialog(context, item, listener);
    }

    public BaseDialog buildBombDialog(BombListener listener) {
        return new BombDialog(context, listener);
    }

    public BaseDialog buildStatusDialog(WalletDialogListener listener) {
        return new WalletDialog(context, listener);
    }

    public BaseDialog buildEditDialog(String title, InputType inputType, EditListener listener) {
        return new EditDialog(context, title, inputType, listener);
    }

    public BaseDialog buildEditDialogWithMessage(String title, String message, InputType inputType, EditListener listener) {
        return new EditDialog(context, title, message, inputType, listener);
    }

    public BaseDialog buildErrorDialog(String title, String message) {
        return new ErrorDialog(context, title, message);
    }

    /**
     * A primitive boolean selects the ErrorDialog constructor that sets the icon flag.
     */
    public BaseDialog buildErrorDialogFlag(String title, String message, boolean showIcon) {
        return new ErrorDialog(context, title, message, showIcon);
    }

    /**
     * A boxed Boolean selects the ErrorDialog constructor that sets cancelability; it is unboxed
     * there, so it must not be null.
     */
    public BaseDialog buildErrorDialogNullable(String title, String message, Boolean isCancelable) {
        return new ErrorDialog(context, title, message, isCancelable);
    }

    /**
     * Null OK text keeps the layout's own button label.
     */
    public BaseDialog buildConfirmationDialog(String title, String message, ConfirmationListener listener) {
        return buildConfirmationWithOkDialog(title, message, null, listener);
    }

    /**
     * Uses the constructor that leaves the dialog cancelable and picks the one-button layout.
     */
    public BaseDialog buildConfirmationWithOkDialog(
            String title, String message, String okText, ConfirmationListener listener) {
        return new ConfirmationDialog(context, title, message, okText, listener);
    }

    public BaseDialog buildProductDialog(Product product, PurchaseDialogListener listener) {
        return new PurchaseDialog(context, product, listener);
    }

    public BaseDialog buildEmptyDialog() {
        return new HelpEmailDialog(context);
    }

    /**
     * showDialog is passed straight to RenamePhoneDialog.
     */
    public BaseDialog buildPhoneNumberDialog(TwilioPhoneNumber phone, RenamePhoneListener listener, boolean showDialog) {
        return new RenamePhoneDialog(context, phone, listener, showDialog);
    }

    public BaseDialog buildPhoneNumberRequestError(PurchaseStepListener listener) {
        return new PhoneNumberRequestErrorDialog(context, listener);
    }

    public BaseDialog buildGenericDialog() {
        return new HelpDialog(context);
    }





}
