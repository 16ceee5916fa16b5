/*
 * Chat model whose chat_info JSON object is parsed into a SingleChat.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

class SingleChatBaseModel extends ChatBaseModel {
	@SerializedName("chat_info")
	private SingleChat chatInfo;

	/**
	 * Stores an empty SingleChat when none was parsed, so this never returns null.
	 */
	public SingleChat getChatInfo() {
		if (chatInfo == null) chatInfo = new SingleChat();
		return chatInfo;
	}

	public void setChatInfo(SingleChat chatInfo) {
		this.chatInfo = chatInfo;
	}

}
