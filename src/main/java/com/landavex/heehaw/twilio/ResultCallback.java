/*
 * Callback for an operation that can succeed, fail with an exception, or be cancelled.
 */
package com.landavex.heehaw.twilio;

public interface ResultCallback {
	void onSuccess();

	void onFailure(Exception exception);

	void onCancel();
}
