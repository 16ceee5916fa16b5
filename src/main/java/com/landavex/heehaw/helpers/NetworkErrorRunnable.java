/*
 * Runnable passed to runOnUiThread for timeouts and SSL handshake failures; it shows the same
 * generic server-error dialog as ServerErrorRunnable.
 */
package com.landavex.heehaw.helpers;

import android.app.Activity;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

final class NetworkErrorRunnable implements Runnable {

	final Activity activity;

	NetworkErrorRunnable(Activity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		DialogManager.showErrorDialog(activity, activity.getString(R.string.oops),
				activity.getString(R.string.error_generic_server));
	}

}
