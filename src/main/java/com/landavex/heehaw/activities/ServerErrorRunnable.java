/*
 * When run, shows the generic "oops" server error dialog on the settings activity.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.hmp.release.R;

class ServerErrorRunnable implements Runnable {
  final SettingsActivity activity;

  ServerErrorRunnable(final SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    DialogManager.showErrorDialog(activity, activity.getString(R.string.oops), activity.getString(R.string.error_generic_server));
  }
}
