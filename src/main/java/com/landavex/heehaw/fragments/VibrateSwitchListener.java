/*
 * Stores the vibrate switch's state under "vibrateActivated" and then uploads the full settings
 * through the fragment.
 */
package com.landavex.heehaw.fragments;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class VibrateSwitchListener implements OnCheckedChangeListener {
	final AccountFragment fragment;

	VibrateSwitchListener(AccountFragment vibrateSwitchListener) {
		fragment = vibrateSwitchListener;
	}

	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		fragment.prefs.edit().putBoolean("vibrateActivated", fragment.vibrateSwitch.isChecked()).commit();
		fragment.uploadSettings();
	}
}
