/*
 * Holds a conversation's jid, display name and unread count, and builds chats from a database
 * cursor row. Both builders read the same chat_* columns, picking GroupChat for the group and
 * groupchat types and SingleChat for any other type. Only buildFromCursorWithMembers also collects
 * members, by walking every row of the cursor.
 */
package com.pelvonia.sdk;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelvonia.sdk.BaseMessageModel.ChatType;

public class Chat {

    protected String chatName;

    private String jid;

    private long unreadMessages;

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    /**
     * Decided from the jid text alone, not from the subclass: "room@groups" gives true, while an
     * empty or null jid gives false.
     */
    public boolean isGroupChat() {
        return !TextUtils.isEmpty(jid) && jid.contains("@groups");
    }

    public long getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(long unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    /**
     * Chat columns come from the row the cursor is on when this is called. For group types it then
     * rewinds and turns every row, including that one, into a member via User.buildFromCursor,
     * leaving the cursor past the last row. Single chats leave the cursor where it was.
     */
    static Chat buildFromCursorWithMembers(Cursor cursor) {
        Chat chat = null;

        // getColumnIndex returns -1 for a missing column, so the cursor must contain every column
        // read here.
        String chatJid = cursor.getString(cursor.getColumnIndex("chat_jid"));
        String chatIcon = cursor.getString(cursor.getColumnIndex("chat_icon"));
        String chatPicture = cursor.getString(cursor.getColumnIndex("chat_picture"));
        String chatUserName = cursor.getString(cursor.getColumnIndex("chat_user_name"));
        long unreadMessages = cursor.getLong(cursor.getColumnIndex("chat_unread_messages"));
        // valueOf throws IllegalArgumentException for a name not in ChatType, and
        // NullPointerException for a null column value.
        ChatType chatType = ChatType.valueOf(cursor.getString(cursor.getColumnIndex("chat_type")));

        // Both group types map to GroupChat, which also gets its creation time and owner jid from
        // their own columns.
        if (chatType.equals(ChatType.group) || chatType.equals(ChatType.groupchat)) {
            GroupChat groupChat = new GroupChat();

            groupChat.setJid(chatJid);
            groupChat.setGroupIcon(chatIcon);
            groupChat.setGroupPicture(chatPicture);
            groupChat.setChatName(chatUserName);
            groupChat.setCreatedAt(cursor.getString(cursor.getColumnIndex("chat_created_at")));
            groupChat.setOwnerJid(cursor.getString(cursor.getColumnIndex("chat_owner_jid")));
            groupChat.setUnreadMessages(unreadMessages);

            if (cursor.moveToFirst()) {
                do {
                    groupChat.getMembers().add(User.buildFromCursor(cursor));
                } while (cursor.moveToNext());
            }
            chat = groupChat;
        } else {
            SingleChat singleChat = new SingleChat();

            singleChat.setJid(chatJid);
            singleChat.setChatIcon(chatIcon);
            singleChat.setChatName(chatUserName);
            singleChat.setChatPicture(chatPicture);
            singleChat.setUnreadMessages(unreadMessages);

            chat = singleChat;
        }
        return chat;
    }

    /**
     * Same mapping without members. The cursor position is not changed, so callers can use this
     * while iterating rows.
     */
    public static Chat buildFromCursor(Cursor cursor) {
        Chat chat = null;

        String chatJid = cursor.getString(cursor.getColumnIndex("chat_jid"));
        String chatIcon = cursor.getString(cursor.getColumnIndex("chat_icon"));
        String chatPicture = cursor.getString(cursor.getColumnIndex("chat_picture"));
        String chatUserName = cursor.getString(cursor.getColumnIndex("chat_user_name"));
        long unreadMessages = cursor.getLong(cursor.getColumnIndex("chat_unread_messages"));
        ChatType chatType = ChatType.valueOf(cursor.getString(cursor.getColumnIndex("chat_type")));

        if (chatType.equals(ChatType.group) || chatType.equals(ChatType.groupchat)) {
            GroupChat groupChat = new GroupChat();

            groupChat.setJid(chatJid);
            groupChat.setGroupIcon(chatIcon);
            groupChat.setGroupPicture(chatPicture);
            groupChat.setChatName(chatUserName);
            groupChat.setCreatedAt(cursor.getString(cursor.getColumnIndex("chat_created_at")));
            groupChat.setOwnerJid(cursor.getString(cursor.getColumnIndex("chat_owner_jid")));
            groupChat.setUnreadMessages(unreadMessages);

            chat = groupChat;
        } else {
            SingleChat singleChat = new SingleChat();

            singleChat.setJid(chatJid);
            singleChat.setChatIcon(chatIcon);
            singleChat.setChatName(chatUserName);
            singleChat.setChatPicture(chatPicture);
            singleChat.setUnreadMessages(unreadMessages);

            chat = singleChat;
        }
        return chat;
    }
}
