package com.landavex.heehaw.dialogs;

/**
 * Receives the result of a purchase-step dialog. The dialog skips these calls when no listener is
 * set.
 */
public interface PurchaseStepListener {

	/**
	 * Called when the user accepts to try the purchase again
	 */
	public void restartPurchaseFlow();

	/**
	 * Called when the dialog is cancelled, or dismissed with the back key
	 */
	public void returnToNavigation();
}
