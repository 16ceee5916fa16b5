/*
 * Broadcast receiver that turns the phone-number status in the EXTENDED_DATA_STATUS extra into
 * dialogs on the purchase activity. Values other than 1, 2 and 3 do nothing.
 */
package com.landavex.heehaw.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landavex.heehaw.dialogs.DialogManager;

class PurchaseStateReceiver extends BroadcastReceiver {
	final PurchaseFlowActivity activity;
	PurchaseStateReceiver(PurchaseFlowActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to 1, the status that shows the phone-number dialog.
		int status = intent.getIntExtra("EXTENDED_DATA_STATUS", 1);
		if (status == 1) {
			// The dialog is skipped while the activity is not resumed. Statuses 2 and 3 act
			// regardless.
			if (activity.resumed) {
				DialogManager.showPhoneNumberDialog(activity, activity.twilioPhoneNumber, activity);
			}
		}
		else if (status == 2) {
			DialogManager.dismissDialog();
			DialogManager.showPhoneNumberRequestError(activity, activity);
		}
		
		else if (status == 3) {
			activity.showNewNumberDialog();
		}
	}
}
