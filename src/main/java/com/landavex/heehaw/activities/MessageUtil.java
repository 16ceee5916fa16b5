package com.landavex.heehaw.activities;

import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.views.HeeHowActionBar;

import java.lang.ref.WeakReference;

/**
 * Messages and title of the navigation screen when its content changes. The screen hands over its
 * action bar once it is created; screens that set no action bar of their own keep the drawer icon
 * with the menu item's title.
 */
final class MessageUtil {

	private static WeakReference<HeeHowActionBar> actionBar;

	private MessageUtil() {
	}

	static void setActionBar(HeeHowActionBar bar) {
		actionBar = new WeakReference<HeeHowActionBar>(bar);
	}

	/**
	 * Closes the message or loading dialog still shown for the previous content.
	 */
	static void clearMessages() {
		DialogManager.dismissDialog();
	}

	/**
	 * 0 clears the title: home shows its number spinner instead.
	 */
	static void setTitle(int textResId) {
		HeeHowActionBar bar = actionBar != null ? actionBar.get() : null;
		if (bar != null) {
			bar.showDrawerWithTitle(textResId != 0 ? textResId : -1);
		}
	}
}
