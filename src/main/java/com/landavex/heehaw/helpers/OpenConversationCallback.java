/*
 * Result handler for a GenericCallback operation. Both outcomes first dismiss the current
 * DialogManager dialog. Success then starts ConversationActivity with the user under
 * keyBundleUser, while an error shows nothing further.
 */
package com.landavex.heehaw.helpers;

import android.content.Context;
import android.content.Intent;

import com.landavex.heehaw.activities.pushChat.ConversationActivity;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.User;
import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.PelvoniaError;

final class OpenConversationCallback implements GenericCallback 
{
	final User user;
	final Context context;

	OpenConversationCallback(Context context, User user)
	{
		super();
		this.context = context;
		this.user = user;
	}

	@Override
	public void onSuccess() 
	{
		DialogManager.dismissDialog();

		Intent intent = new Intent(context, ConversationActivity.class);
		intent.putExtra("keyBundleUser",user);
		context.startActivity(intent);
	}

	@Override
	public void onError(PelvoniaError error) 
	{
		DialogManager.dismissDialog();
	}
}
