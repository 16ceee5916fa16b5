/*
 * Runnable that, when run, asks the TwilioManager it was given to connect.
 */
package com.landavex.heehaw.twilio;

class ReconnectTask implements Runnable {

	final TwilioManager owner;

	ReconnectTask(TwilioManager owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.connect();
	}

}
