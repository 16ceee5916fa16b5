/*
 * Reports success to the manager's callback first. If the Twilio SDK is already initialized, it
 * connects at once. Otherwise it starts initialization, and the listener connects later. A run
 * that comes while initialization is still pending does neither.
 */
package com.landavex.heehaw.twilio;

import com.twilio.client.Twilio;

class TwilioInitTask implements Runnable {

	final TwilioManager owner;

	TwilioInitTask(TwilioManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		if (owner.callback != null)
			owner.callback.onSuccess();
		// The SDK is initialized only once; later runs connect directly
		if (!TwilioManager.initialized) {
			if (!TwilioManager.initializing) {
				TwilioManager.initializing = true;
				Twilio.initialize(owner.context, new TwilioInitListener(this));
			}
		} else {
			owner.connect();
		}
	}
}
