/*
 * Receives the parsed group details from a successful group request.
 */
package com.pelvonia.sdk;

public interface GroupDataCallback extends BaseCallback {
	void onGroupDataAvailable(GroupChat groupData);
}
