package com.landavex.heehaw.activities;

import android.os.AsyncTask;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;

import java.util.ArrayList;

import retrofit.RetrofitError;

/**
 * Unblocking needs the block's token, so the blocked list is read first and the entry with the
 * given number is unblocked. A number that is not blocked sends nothing.
 */
class UnblockContactTask extends AsyncTask<String, Void, Void> {
	final HistoryDetailActivity activity;

	UnblockContactTask(HistoryDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	protected Void doInBackground(String... phoneNumbers) {
		try {
			ArrayList<BlockedPhoneNumber> blocked = ApiClient.getInstance(activity).getBlockedContactsSync2();
			if (blocked != null) {
				for (BlockedPhoneNumber blockedPhoneNumber : blocked) {
					if (phoneNumbers[0].equals(blockedPhoneNumber.getPhoneNumber())) {
						ApiClient.getInstance(activity).unblockContact2(blockedPhoneNumber.getToken());
						break;
					}
				}
			}
		} catch (RetrofitError error) {
			ErrorHandler2.postRetrofitError(error);
		}
		return null;
	}
}
