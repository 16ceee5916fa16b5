package com.landavex.heehaw.dialogs;

/**
 * Receives the result of a purchase-step dialog. The dialog skips these calls when no listener is
 * set.
 */
public interface PurchaseStepListener {

	public void onConfirm();

	/**
	 * Called when the dialog is dismissed with the back key
	 */
	public void onDismiss();
}
