package com.landavex.heehaw.activities;

/**
 * Posted 5 s after the push device unregistration is sent. The logout goes on when no reply came,
 * or when the reply was an error; a successful reply has already logged out and finished.
 */
class UnregisterTimeoutRunnable implements Runnable {
	final NavigationManagerActivity activity;

	UnregisterTimeoutRunnable(NavigationManagerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (!activity.isFinishing()) {
			activity.awaitingUnregister = false;
			activity.logoutUser();
		}
	}
}
