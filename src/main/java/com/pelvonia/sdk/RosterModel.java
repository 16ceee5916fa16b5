/*
 * Server model carrying the ChatRoster list; chatType names the two kinds, one-to-one chat and
 * group.
 */
package com.pelvonia.sdk;

import java.util.ArrayList;

class RosterModel extends BaseModel {

	enum chatType {
		CHAT, GROUP
	}
	private ArrayList<ChatRoster> roster;

	public ArrayList<ChatRoster> getRoster() {

		return roster;
	}
}
