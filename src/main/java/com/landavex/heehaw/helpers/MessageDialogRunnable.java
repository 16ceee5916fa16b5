/*
 * Carries an activity, message and cancellable flag into a Runnable so showRetrofitErrorWithFlag
 * can show the body-derived dialog through runOnUiThread, with the fixed oops title.
 */
package com.landavex.heehaw.helpers;

import android.app.Activity;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

final class MessageDialogRunnable implements Runnable 
{
	final Activity activity;
	final String message;
	final boolean cancellable;

	MessageDialogRunnable(Activity activity, String message, boolean cancellable) 
	{
		super();
		this.activity = activity;
		this.message = message;
		this.cancellable = cancellable;
	}

	@Override
	public void run() 
	{
		DialogManager.showErrorDialogFlag(activity, activity.getString(R.string.oops),
				message, cancellable);
	}
}
