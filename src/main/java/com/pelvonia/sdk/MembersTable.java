/*
 * Defines the SQLite members table linking chat JIDs to user JIDs, and registers it with a
 * UriMatcher under the "members" path. The constructor prepares create and drop statements, which
 * createTable and removeTable run. The content URI is built lazily from the base URI on first
 * request. Helpers turn a chat JID and a list of users into ContentValues, one row per user.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;

/**
 * Private class extending Table abstract class, containing methods taking care of the creation of the table and its basic functions.
 */
class MembersTable extends Table {
    private final String sqlDeleteEntries;
    /**
     * Code the UriMatcher returns for this table. It should be assigned through setPathCode before
     * addUri registers it, otherwise the default 0 is used.
     */
    int pathCode;
    private final String sqlCreateEntries;
    private Uri contentUri;
    final String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk.chats";
    final String path = "members";

    MembersTable(Context context) {
        super(context);
        // The composite primary key on chat JID and user JID allows each user at most once per
        // chat. When SQLite foreign-key enforcement is on, both cascades remove memberships as
        // soon as their chat or user row is deleted.
        sqlCreateEntries =
                "CREATE TABLE " + MembersColumns.TABLE_NAME + " ( " + MembersColumns._ID + " INTEGER " + "," + MembersColumns.CHAT_JID + " TEXT " + "," + MembersColumns.USER_JID + " TEXT " + "," +

                        " PRIMARY KEY (" + MembersColumns.CHAT_JID + "," + MembersColumns.USER_JID + " ),"

                        + " FOREIGN KEY " + "(" + MembersColumns.CHAT_JID + ") REFERENCES " + "chats" + "(" + "chat_jid" + ")" + "  ON DELETE CASCADE " + ","
                        + " FOREIGN KEY " + "(" + MembersColumns.USER_JID + ") REFERENCES " + "users" + "(" + "user_jid" + ")" + "  ON DELETE CASCADE " + ");";

        sqlDeleteEntries = "DROP TABLE IF EXISTS " + MembersColumns.TABLE_NAME;
    }

    @Override void createTable(SQLiteDatabase db) {
        db.execSQL(sqlCreateEntries);
    }

    @Override void removeTable(SQLiteDatabase db) {
        db.execSQL(sqlDeleteEntries);
    }

    @Override void addUri(UriMatcher matcher) {
        matcher.addURI(getAuthority(), path, getPathCode());
    }

    @Override void createContentUri(Uri baseUri) {
        contentUri = baseUri.buildUpon().appendPath(path).build();
    }

    /**
     * Built on the first call from getBaseUri, then reused for later calls.
     */
    @Override Uri getContentUri() {
        if (contentUri == null) {
            createContentUri(getBaseUri());
        }
        return contentUri;
    }

    @Override int getPathCode() {
        return pathCode;
    }

    @Override void setPathCode(int pathCode) {
        this.pathCode = pathCode;
    }

    @Override String getTableName() {
        return MembersColumns.TABLE_NAME;
    }

    @Override String getContentType() {
        return contentType;
    }

    public ContentValues toContentValues(String chatJid, String userJid) {
        ContentValues values = new ContentValues();
        values.put(MembersColumns.USER_JID, userJid);
        values.put(MembersColumns.CHAT_JID, chatJid);
        return values;
    }

    public ContentValues[] toContentValuesArray(String chatJid, ArrayList<User> users) {
        ContentValues[] valuesArray = new ContentValues[users.size()];
        // Rows follow list order, and an empty list gives an empty array. Each user's getJid value
        // becomes the user column, while the chat JID is repeated in every row.
        for (int i = 0; i < users.size(); i++) {
            valuesArray[i] = toContentValues(chatJid, users.get(i).getJid());
        }
        return valuesArray;
    }

    abstract static class MembersColumns implements BaseColumns {

        static final String TABLE_NAME = "members";
        static final String CHAT_JID = "member_chat_jid";
        static final String USER_JID = "member_user_jid";
        static final String[] ALL_COLUMNS = new String[]{
                _ID,
                CHAT_JID,
                USER_JID
        };
    }
}
