/*
 * Stores the silent switch's state under "silentActivated" and then uploads the full settings
 * through the fragment.
 */
package com.landavex.heehaw.fragments;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class SilentSwitchListener implements OnCheckedChangeListener {
	final AccountFragment fragment;

	SilentSwitchListener(AccountFragment silentSwitchListener) {
		fragment = silentSwitchListener;
	}

	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		fragment.prefs.edit().putBoolean("silentActivated", fragment.silentSwitch.isChecked()).commit();
		fragment.uploadSettings();
	}
}
