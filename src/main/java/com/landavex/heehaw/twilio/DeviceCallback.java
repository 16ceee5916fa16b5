package com.landavex.heehaw.twilio;

/**
 * Device state listener; onError carries the exception behind the failure.
 */
public interface DeviceCallback {
	void onStop();

	void onReady();

	void onError(Exception error);
	
	void onDisconnected2();
	
	void onConnected();
	
	void onConnecting();

}
