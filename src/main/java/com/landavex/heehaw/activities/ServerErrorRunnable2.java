/*
 * Runnable that shows the generic server error dialog, titled with the oops string. Unlike
 * ErrorMessageRunnable, it leaves any open dialog in place.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class ServerErrorRunnable2 implements Runnable {
	final PurchaseFlowActivity activity;
	ServerErrorRunnable2(PurchaseFlowActivity activity) {
		this.activity = activity;
	}
	@Override
	public void run() {
		DialogManager.showErrorDialog(activity, activity.getString(R.string.oops), activity.getString(R.string.error_generic_server));
	}
}
