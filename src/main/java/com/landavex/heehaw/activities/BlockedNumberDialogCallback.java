/*
 * Handles the answer to the unblock confirmation dialog for one blocked number on
 * SettingsActivity. Confirming sends the unblock request, then removes the number from the
 * activity's list and refreshes its adapter at once. It does not wait for the server's reply.
 * Cancelling only closes the dialog.
 */
package com.landavex.heehaw.activities;

import android.widget.BaseAdapter;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.ConfirmationListener;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;

class BlockedNumberDialogCallback implements ConfirmationListener {
  final SettingsActivity       settingsActivity;
  final BlockedPhoneNumber blockedNumber;

  BlockedNumberDialogCallback(final SettingsActivity settingsActivity, final BlockedPhoneNumber blockedNumber) {
    this.settingsActivity = settingsActivity;
    this.blockedNumber = blockedNumber;
  }

  @Override
  public void onConfirm() {
    ApiClient.getInstance(settingsActivity).unblockContact2(blockedNumber.getToken());
    settingsActivity.blockedNumbers.remove(blockedNumber);
    ((BaseAdapter) settingsActivity.blockedNumbersList.getAdapter()).notifyDataSetChanged();
    DialogManager.dismissDialog();
  }

  @Override
  public void onCancel2() {
    DialogManager.dismissDialog();
  }
}
