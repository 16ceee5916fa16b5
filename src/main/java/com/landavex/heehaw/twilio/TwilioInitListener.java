/*
 * Receives the result of Twilio SDK initialization. On success it marks the SDK initialized and
 * connects the owning manager. On error it only clears the in-progress flag, which lets a later
 * TwilioInitTask run try again, and passes the error to the manager's callback.
 */
package com.landavex.heehaw.twilio;

import com.twilio.client.Twilio;

class TwilioInitListener implements Twilio.InitListener {

	final TwilioInitTask initTask;

	TwilioInitListener(TwilioInitTask initTask) {
		this.initTask = initTask;
	}

	@Override
	public void onInitialized() {
		TwilioManager.initialized = true;
		TwilioManager.initializing = false;
		initTask.owner.connect();
	}

	@Override
	public void onError(Exception e) {
		TwilioManager.initializing = false;
		if (initTask.owner.callback != null)
			initTask.owner.callback.onFailure(e);
	}

}
