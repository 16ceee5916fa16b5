/*
 * Runnable that closes whatever dialog DialogManager is showing and then shows an error dialog on
 * the purchase activity, titled with the error string and carrying the stored message.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class ErrorMessageRunnable implements Runnable {
	final PurchaseFlowActivity activity;
	final String message;
	ErrorMessageRunnable(PurchaseFlowActivity activity, String message) {
		this.activity = activity;
		this.message = message;
	}
	@Override
	public void run() {
		DialogManager.dismissDialog();
		DialogManager.showErrorDialog(activity, activity.getString(R.string.error), message);
	}
}
