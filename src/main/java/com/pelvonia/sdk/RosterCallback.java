/*
 * Callback invoked with the list of ChatRoster entries once the roster is available.
 */
package com.pelvonia.sdk;

import java.util.ArrayList;

interface RosterCallback extends BaseCallback {

	public void onRosterAvailable(ArrayList<ChatRoster> rosterList);

}
