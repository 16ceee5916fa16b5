package com.landavex.heehaw.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.Contact.Contact;

import java.util.ArrayList;

/**
 * Deletes the shown contact on the server and from the cached contacts, then closes. The result
 * carries no contact, so the contact list reloads itself from the cache.
 */
class DeleteContactClickListener implements View.OnClickListener {
	final ContactDetailActivity activity;
	final Context context;

	DeleteContactClickListener(ContactDetailActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Contact contact = activity.contact;
		ApiClient.getInstance(context).deleteContact2(contact.getToken());

		ArrayList<Contact> contacts = HeeHaw.getDataStore().getContacts(context);
		if (contacts != null) {
			contacts.remove(contact);
			HeeHaw.getDataStore().saveContacts(context, contacts);
		}

		activity.setResult(Activity.RESULT_OK, new Intent());
		activity.finish();
	}
}
