/*
 * Chat message whose body is plain text, filled either from a server message model or from a
 * database cursor row.
 */
package com.pelvonia.sdk;

import android.database.Cursor;

public class TextChatMessage extends ChatMessage {

	private String message;

	public String getMessage() {
		return message;
	}

	private void setMessage(String text) {
		message = text;
	}

	@Override
	ChatMessage buildMessage(BaseMessageModel messageModel) {
		super.buildMessage(messageModel);
		// The cast assumes the body data is text; any other body type throws ClassCastException.
		setMessage(((TextMessageBodyDataModel) messageModel.getBody().getMessageBodyDataModel()).getText());
		return this;
	}

	@Override
	public TextChatMessage buildFromCursor(Cursor cursor) {
		super.buildFromCursor(cursor);

		setMessage(cursor.getString(cursor.getColumnIndex("message_text")));

		return this;
	}
}
