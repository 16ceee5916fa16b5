/*
 * Turning the switch on sets all three tutorial-done flags to false so the tutorials run again;
 * turning it off marks them done.
 */
package com.landavex.heehaw.fragments;

import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

final class TutorialSwitchListener implements OnCheckedChangeListener {
	final AccountFragment fragment;

	TutorialSwitchListener(AccountFragment tutorialSwitchListener) {
		fragment = tutorialSwitchListener;
	}

	public void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
	{
		SharedPreferences.Editor editor = fragment.prefs.edit();
		// For example, flag true stores false under each of the three keys.
		editor.putBoolean("tutorialChatActivationDone", !flag);
		editor.putBoolean("tutorialChatListDone", !flag);
		editor.putBoolean("tutorialDone", !flag);
		editor.commit();
	}
}
