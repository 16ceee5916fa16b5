/*
 * Callback pair that reports whether an operation succeeded or failed with an exception.
 */
package com.landavex.heehaw.twilio;

public interface ErrorCallback {
	void onSuccess2();
	void onFailure2(Exception error);
}
