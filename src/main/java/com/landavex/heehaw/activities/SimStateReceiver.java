/*
 * Broadcast receiver that stores the phone number from the NEW_PHONE_NUMBER extra on the
 * navigation activity and then reacts to the EXTENDED_DATA_STATUS code.
 */
package com.landavex.heehaw.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landavex.heehaw.dialogs.DialogManager;

class SimStateReceiver extends BroadcastReceiver {
	final NavigationManagerActivity activity;
	SimStateReceiver(NavigationManagerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		int status = intent.getIntExtra("EXTENDED_DATA_STATUS", 1);
		// This is set before the status is checked, so every broadcast overwrites it, with null
		// when the extra is absent.
		activity.selectedPhoneNumber = intent.getStringExtra("NEW_PHONE_NUMBER");
		// Status 1, also the default, shows the phone-number dialog with no preset number, and
		// only while the activity is resumed. Status 2 shows the request error and 3 the purchased
		// dialog.
		if (status == 1) {
			if (activity.resumed) {
				DialogManager.showPhoneNumberDialog(activity, null, activity);
			}
			
		}
		else if (status == 2) {
			DialogManager.showPhoneNumberRequestError(activity, activity);
		}
		else if (status == 3) {
			activity.showNumberPurchasedDialog();
		}
	}
}
