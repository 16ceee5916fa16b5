package com.landavex.heehaw.twilio;

/**
 * Device state listener; onError carries the exception behind the failure.
 */
public interface DeviceCallback {
	// Not onStop: an Activity implementing this would override its own lifecycle onStop.
	void onCallStopped();

	void onReady();

	void onError(Exception error);
	
	void onDisconnected2();
	
	void onConnected();
	
	void onConnecting();

}
