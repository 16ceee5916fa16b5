/*
 * TimerTask that releases the given wake lock when its timer fires, bounding how long it is held.
 */
package com.landavex.heehaw.helpers;

import android.os.PowerManager;

import java.util.TimerTask;

final class ReleaseWakeLockTask extends TimerTask {

	final PowerManager.WakeLock wakeLock;

	ReleaseWakeLockTask(PowerManager.WakeLock wakeLock) {
		super();
		this.wakeLock = wakeLock;
	}

	@Override
	public void run() {
		wakeLock.release();
	}
}
