/*
 * Gson model of a group chat, mapping snake_case JSON keys such as "group_name" onto its fields.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GroupChat extends Chat {

	@SerializedName("group_name")
	protected String groupChatName;
	@SerializedName("created_at")
	private String createdAt;
	@SerializedName("owner_jid")
	private String ownerJid;
	@SerializedName("group_picture")
	private String groupPicture;
	@SerializedName("group_icon")
	private String groupIcon;

	/**
	 * Has no annotation, so Gson maps it under the field's own name.
	 */
	private ArrayList<User> members;

	public String getGroupName() {
		return groupChatName;
	}

	public void setCreatedAt(String created_at) {
		this.createdAt = created_at;
	}

	public void setOwnerJid(String owner_jid) {
		this.ownerJid = owner_jid;
	}

	public void setGroupPicture(String group_picture) {
		this.groupPicture = group_picture;
	}

	public void setGroupIcon(String group_icon) {
		this.groupIcon = group_icon;
	}

	public void setMembers(ArrayList<User> members) {
		this.members = members;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getOwnerJid() {
		return ownerJid;
	}

	public String getGroupPicture() {
		return groupPicture;
	}

	public String getGroupIcon() {
		return groupIcon;
	}

	/**
	 * Creates and keeps an empty list on first access, so this getter never returns null.
	 */
	public ArrayList<User> getMembers() {
		if (members == null)
			members = new ArrayList<User>();
		return members;
	}
}
