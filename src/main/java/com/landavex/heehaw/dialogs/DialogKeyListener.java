/*
 * Handles key events for the phone-number request error dialog: releasing the back key dismisses
 * it and, if a listener is set, returns the user to navigation. Any other key or action is left to
 * default handling.
 */
package com.landavex.heehaw.dialogs;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

class DialogKeyListener implements OnKeyListener {
	final PhoneNumberRequestErrorDialog dialog;

	DialogKeyListener(PhoneNumberRequestErrorDialog dialog1) {
		dialog = dialog1;
		
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			this.dialog.dismiss();
			if (this.dialog.listener != null) {
				this.dialog.listener.returnToNavigation();
			}
			return true;
		}
		return false;
	}

}
