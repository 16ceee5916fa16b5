/*
 * Response body of a group request, whose group_info getter never returns null.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

class GroupChatBaseModel extends ChatBaseModel{
	@SerializedName("group_info")
	private GroupChat groupInfo;

	public GroupChat getGroupInfo() {
		if (groupInfo == null)
			groupInfo = new GroupChat();
		return groupInfo;
	}
	public void setGroupInfo(GroupChat groupInfo) {
		this.groupInfo = groupInfo;
	}
	
	
}
