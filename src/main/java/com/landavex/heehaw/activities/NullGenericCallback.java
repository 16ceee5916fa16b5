/*
 * Pelvonia SDK callback that ignores both success and error. The stored activity is never read.
 */
package com.landavex.heehaw.activities;

import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.PelvoniaError;

class NullGenericCallback implements GenericCallback {
	final NavigationManagerActivity activity;
	NullGenericCallback(NavigationManagerActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onSuccess() {

	}

	@Override
	public void onError(final PelvoniaError pelvoniaError) {

	}
}
