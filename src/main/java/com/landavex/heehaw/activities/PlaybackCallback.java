package com.landavex.heehaw.activities;

/**
 * Registered with HistoryDetailActivity, which calls onStop when it leaves the foreground so
 * playback ends with the screen.
 */
public interface PlaybackCallback {
	void onStop();
}
