/*
 * Plain user record that Gson maps from JSON using snake_case keys, and that buildFromCursor
 * rebuilds from a database row.
 */
package com.pelvonia.sdk;

import android.database.Cursor;

import com.google.gson.annotations.SerializedName;

public class User {
	/**
	 * This Gson annotation maps the JSON key phone_number onto this field; jid and name have no
	 * annotation and use their own names as keys.
	 */
	@SerializedName("phone_number")
	private String phoneNumber;
	@SerializedName("calling_code")
	private String callingCode;
	private String jid;
	private String name;
	@SerializedName("avatar_picture")
	private String avatarPicture;
	@SerializedName("avatar_icon")
	private String avatarIcon;

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAvatarPicture(String avatarPicture) {
		this.avatarPicture = avatarPicture;
	}

	public void setAvatarIcon(String avatarIcon) {
		this.avatarIcon = avatarIcon;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setCallingCode(String callingCode) {
		this.callingCode = callingCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCallingCode() {
		return callingCode;
	}

	public String getJid() {
		return jid;
	}

	public String getName() {
		return name;
	}

	public String getAvatarPicture() {
		return avatarPicture;
	}

	public String getAvatarIcon() {
		return avatarIcon;
	}

	/**
	 * Reads the six fields from columns named with a user_ prefix, for example user_jid into jid.
	 * The cursor must already be positioned on a row that has all of them.
	 */
	public static User buildFromCursor(Cursor cursor) {
		User user = new User();
		user.setJid(cursor.getString(cursor.getColumnIndex("user_jid")));
		user.setName(cursor.getString(cursor.getColumnIndex("user_name")));
		user.setPhoneNumber(cursor.getString(cursor.getColumnIndex("user_phone_number")));
		user.setCallingCode(cursor.getString(cursor.getColumnIndex("user_calling_code")));
		user.setAvatarPicture(cursor.getString(cursor.getColumnIndex("user_avatar_picture")));
		user.setAvatarIcon(cursor.getString(cursor.getColumnIndex("user_avatar_icon")));
		return user;

	}

}
