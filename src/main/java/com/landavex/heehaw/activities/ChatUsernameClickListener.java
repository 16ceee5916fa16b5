/*
 * Click handler passing the detail screen and its contact to AppUtils.openChat.
 */
package com.landavex.heehaw.activities;

import android.view.View;

import com.landavex.heehaw.helpers.AppUtils;

/**
 * Opens the chat with the shown contact.
 */
class ChatUsernameClickListener implements View.OnClickListener {
	final ContactDetailActivity activity;

	ChatUsernameClickListener(ContactDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Reads the contact at click time, not at construction.
		AppUtils.openChat(activity, activity.contact);
	}
}
