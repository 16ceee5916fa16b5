/*
 * Defines the SQLite chats table and its content-provider wiring, and converts chats in both
 * directions: server models and roster entries become ContentValues, and cursor rows become Chat
 * objects. The overridden Table hooks supply the create and drop SQL, the "chats" URI path and the
 * path code. getContentUri builds the URI lazily from getBaseUri() when it is first needed. Rows
 * are keyed by chat JID, so each conversation or group occupies one row.
 */
package com.pelvonia.sdk;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

class ChatTable extends Table {

    /**
     * Stays null until createContentUri runs, either from outside or on the first getContentUri
     * call.
     */
    private Uri contentUri;
    final static String path = "chats";
    final static String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk.chats";
    /**
     * Holds 0 until setPathCode is called; addUri registers whatever value is present at that
     * moment, so the code must be set first.
     */
    int pathCode;
    /**
     * CHAT_JID, not _ID, is the primary key, so inserting a second row with the same JID breaks
     * the uniqueness constraint. _ID is a plain INTEGER column here, not a rowid alias, so it
     * holds only what an insert supplies.
     */
    private final String sqlCreateEntries =
            "CREATE TABLE " + ChatColumns.TABLE_NAME + " ( "
                    + BaseColumns._ID + " INTEGER " + ","
                    + ChatColumns.CHAT_JID + " TEXT " + " PRIMARY KEY" + ","
                    + ChatColumns.CHAT_TYPE + " TEXT " + ","
                    + ChatColumns.USER_NAME + " TEXT " + ","
                    + ChatColumns.OWNER_JID + " TEXT " + ","
                    + ChatColumns.PICTURE + " TEXT " + ","
                    + ChatColumns.ICON + " TEXT " + ","
                    + ChatColumns.CREATED_AT + " TEXT " + ","
                    + ChatColumns.UNREAD_MESSAGES + " INTEGER " + ");";

    private final String sqlDeleteEntries =
            "DROP TABLE IF EXISTS " + ChatColumns.TABLE_NAME;
    UsersTable usersTable;

    ChatTable(Context context) {
        super(context);
        usersTable = new UsersTable(context);
    }

    @Override
    void createTable(SQLiteDatabase db) {
        db.execSQL(sqlCreateEntries);
    }

    @Override
    void removeTable(SQLiteDatabase db) {
        db.execSQL(sqlDeleteEntries);
    }

    @Override
    void addUri(UriMatcher uriMatcher) {
        // Matches content URIs of the form authority/chats to this table's path code.
        uriMatcher.addURI(getAuthority(), path, getPathCode());
    }

    @Override
    void createContentUri(Uri baseUri) {
        this.contentUri = baseUri.buildUpon().appendPath(path).build();
    }

    @Override
    Uri getContentUri() {
        // Built lazily, so a caller needs no earlier createContentUri call to get a usable URI.
        if (this.contentUri == null) {
            createContentUri(getBaseUri());
        }
        return this.contentUri;
    }

    @Override
    int getPathCode() {
        return pathCode;
    }

    @Override
    void setPathCode(int pathCode) {
        this.pathCode = pathCode;
    }

    @Override
    String getTableName() {
        return ChatColumns.TABLE_NAME;
    }

    @Override
    String getContentType() {
        return contentType;
    }

    /**
     * Reads from the first row whatever the cursor's current position is, and returns an empty
     * list for an empty cursor. The cursor is left open, so closing it stays the caller's job.
     */
    public ArrayList<Chat> buildFromCursorAllItems(Cursor cursor){

        ArrayList<Chat> chats = new ArrayList<Chat>();

        if(cursor.moveToFirst()){
            do {
                chats.add(Chat.buildFromCursor(cursor));
            } while (cursor.moveToNext());
        }
        return chats;
    }

    static abstract class ChatColumns implements BaseColumns {
        final static String TABLE_NAME = "chats";
        final static String CHAT_JID = "chat_jid";
        final static String CHAT_TYPE = "chat_type";
        final static String USER_NAME = "chat_user_name";
        final static String OWNER_JID = "chat_owner_jid";
        final static String PICTURE = "chat_picture";
        final static String ICON = "chat_icon";
        final static String CREATED_AT = "chat_created_at";
        final static String UNREAD_MESSAGES = "chat_unread_messages";
        /**
         * Listed in the same order as the CREATE TABLE columns, _ID first.
         */
        final static String[] ALL_COLUMNS = {
                _ID,
                CHAT_JID,
                CHAT_TYPE,
                USER_NAME,
                OWNER_JID,
                PICTURE,
                ICON,
                CREATED_AT,
                UNREAD_MESSAGES
        };
    }

    /**
     * A single chat stores type "chat" with the friend's name. A group stores type "group" with
     * the chat name, creation time and owner JID. Any other ChatBaseModel subtype yields empty
     * values, and UNREAD_MESSAGES is never set here.
     */
    public ContentValues toContentValues(ChatBaseModel baseModel){
        ContentValues values = new ContentValues();
        if(baseModel instanceof SingleChatBaseModel){
            SingleChatBaseModel chatModel = (SingleChatBaseModel)baseModel;
            values.put(ChatColumns.CHAT_JID, chatModel.getChatInfo().getJid());
            values.put(ChatColumns.CHAT_TYPE, BaseMessageModel.ChatType.chat.name());
            values.put(ChatColumns.USER_NAME, chatModel.getChatInfo().getFriendName());
            values.put(ChatColumns.ICON, chatModel.getChatInfo().getChatIcon());
            values.put(ChatColumns.PICTURE, chatModel.getChatInfo().getChatPicture());
        }else if(baseModel instanceof GroupChatBaseModel){
            GroupChatBaseModel chatModel = (GroupChatBaseModel)baseModel;
            values.put(ChatColumns.CHAT_JID, chatModel.getGroupInfo().getJid());
            values.put(ChatColumns.CHAT_TYPE, BaseMessageModel.ChatType.group.name());
            values.put(ChatColumns.USER_NAME, chatModel.getGroupInfo().getChatName());
            values.put(ChatColumns.PICTURE, chatModel.getGroupInfo().getGroupPicture());
            values.put(ChatColumns.ICON, chatModel.getGroupInfo().getGroupIcon());
            values.put(ChatColumns.CREATED_AT, chatModel.getGroupInfo().getCreatedAt());
            values.put(ChatColumns.OWNER_JID, chatModel.getGroupInfo().getOwnerJid());
        }
        return  values;
    }

    /**
     * Picture and icon come from the friend fields whatever the roster type, while the name and
     * type columns depend on the branch below.
     */
    public ContentValues toContentValues(ChatRoster chatRoster){
        ContentValues values = new ContentValues();

        values.put(ChatColumns.CHAT_JID, chatRoster.getInfo().getJid());
        values.put(ChatColumns.ICON, chatRoster.getInfo().getFriendIcon());
        values.put(ChatColumns.PICTURE, chatRoster.getInfo().getFriendPicture());

        // A roster type of "group" maps to GROUP and stores group fields; every other valid type
        // is stored as a one-to-one chat.
        if(chatRoster.getType().equals(RosterModel.chatType.GROUP)){
            values.put(ChatColumns.CREATED_AT, chatRoster.getInfo().getCreatedAt());
            values.put(ChatColumns.OWNER_JID, chatRoster.getInfo().getOwnerJid());
            values.put(ChatColumns.CHAT_TYPE, BaseMessageModel.ChatType.group.name());
            values.put(ChatColumns.USER_NAME, chatRoster.getInfo().getGroupName());
        }else{
            values.put(ChatColumns.CHAT_TYPE, BaseMessageModel.ChatType.chat.name());
            values.put(ChatColumns.USER_NAME, chatRoster.getInfo().getFriendName());
        }
        return  values;
    }

    /**
     * Produces one ContentValues per roster entry in list order; an empty list gives a zero-length
     * array.
     */
    public ContentValues[] toContentValuesArray(ArrayList<ChatRoster> models){

        ContentValues[] contentValuesArray = new ContentValues[models.size()];
        for(int i = 0; i < models.size(); i++){
            contentValuesArray[i] = toContentValues(models.get(i));
        }
        return contentValuesArray;
    }
}
