/*
 * Dialog button listener that sends a press of any button, whichever it is, to the purchase
 * activity's onCancel3.
 */
package com.landavex.heehaw.activities;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
	final PurchaseFlowActivity activity;
	CancelClickListener(PurchaseFlowActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onCancel3();
	}
}
