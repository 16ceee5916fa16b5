package com.landavex.heehaw.views.wallet;

import android.view.View;

/**
 * Forwards clicks on the phone number action button to the view's listener.
 */
class PhoneNumberClickListener implements View.OnClickListener {

	final PhoneNumberView owner;

	/**
	 * Default constructor.
	 * 
	 * @param phoneNumberView View holding the phone number and the listener
	 */
	PhoneNumberClickListener(PhoneNumberView phoneNumberView) {
		this.owner = phoneNumberView;
	}

	@Override
	public void onClick(View v) {
		// Clicks made before a listener is set are dropped. phoneNumber may still be null when
		// forwarded.
		if (owner.listener != null) {
			owner.listener.onPhoneNumberSelected(owner.phoneNumber);
		}
	}
}
