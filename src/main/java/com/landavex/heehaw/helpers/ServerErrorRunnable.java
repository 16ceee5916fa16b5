/*
 * Runnable that showRetrofitErrorWithFlag posts through runOnUiThread for HTTP 500, 404 and 502.
 * It shows the generic server-error dialog with the oops title.
 */
package com.landavex.heehaw.helpers;

import android.app.Activity;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

final class ServerErrorRunnable implements Runnable 
{
	final Activity activity;

	ServerErrorRunnable(Activity activity) 
	{
		super();
		this.activity = activity;
	}

	@Override
	public void run() 
	{
		DialogManager.showErrorDialog(activity, activity.getString(R.string.oops),
				activity.getString(R.string.error_generic_server));
	}
}
