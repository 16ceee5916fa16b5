/*
 * One-to-one chat details layered on Chat, adding the friend's name, picture and icon.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

public class SingleChat extends Chat {

	@SerializedName("friend_name")
	protected String friendName;

	public String getFriendName() {
		return friendName;
	}

	public void setFriendName(String friendName) {
		this.friendName = friendName;
	}

	public void setChatPicture(String chatPicture) {
		this.chatPicture = chatPicture;
	}

	public void setChatIcon(String chatIcon) {
		this.chatIcon = chatIcon;
	}

	/**
	 * Gson reads the friend_picture and friend_icon keys into the chat picture and icon fields, so
	 * their Java names differ from the JSON.
	 */
	@SerializedName("friend_picture")
	private String chatPicture;

	@SerializedName("friend_icon")
	private String chatIcon;

	public String getChatPicture() {
		return chatPicture;
	}

	public String getChatIcon() {
		return chatIcon;
	}
}
