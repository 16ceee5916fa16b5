/*
 * Defines the chat users table for the content provider: its schema, the URI paths it answers and
 * how User objects become rows. createTable and removeTable run on the SQLiteDatabase they are
 * given. setPathCode must come before addUri. Rows built by toContentValues or
 * toArrayContentValues are written through getContentUri.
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
 * Content-provider table of chat users, one row per user JID. members refers to USER_JID, so it is
 * the primary key.
 */
class UsersTable extends Table {

    private Uri contentUri;
    final static String path = "users";
    final static String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk.users";
    /**
     * Holds the default 0 until setPathCode runs; addUri registers the users path under whatever
     * value it holds at that moment.
     */
    int pathCode;

    /**
     * _ID is a plain INTEGER column here, not the row id alias, because USER_JID is the primary
     * key; each JID can be stored only once.
     */
    private final String sqlCreateEntries =
            "CREATE TABLE " + UserColumns.TABLE_NAME + " ( "
                    + BaseColumns._ID + " INTEGER " + ","
                    + UserColumns.USER_JID + " TEXT " + " PRIMARY KEY" + ","
                    + UserColumns.NAME + " TEXT " + ","
                    + UserColumns.PHONE_NUMBER + " TEXT " + ","
                    + UserColumns.CALLING_CODE + " TEXT " + ","
                    + UserColumns.AVATAR_PICTURE + " TEXT " + ","
                    + UserColumns.AVATAR_ICON + " TEXT " + ");";

    private final String sqlDeleteEntries = "DROP TABLE IF EXISTS " + UserColumns.TABLE_NAME;

    UsersTable(Context context) {
        super(context);
    }

    @Override
    void createTable(SQLiteDatabase db) {
        db.execSQL(sqlCreateEntries);
    }

    @Override
    void removeTable(SQLiteDatabase db) {
        // IF EXISTS makes the drop do nothing when the table is absent.
        db.execSQL(sqlDeleteEntries);
    }

    /**
     * Also registers the rawQuery path of the chat database under RAW_QUERY_CODE, which the
     * provider runs as a raw query.
     */
    @Override
    void addUri(UriMatcher uriMatcher) {
        uriMatcher.addURI(getAuthority(), path, getPathCode());
        uriMatcher.addURI(getAuthority(), getPathRawQuery(), RAW_QUERY_CODE);
    }

    @Override
    void createContentUri(Uri baseUri) {
        this.contentUri = baseUri.buildUpon().appendPath(path).build();
    }

    @Override
    Uri getContentUri() {
        // Built lazily from getBaseUri when createContentUri was not called first, then reused.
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
        return UserColumns.TABLE_NAME;
    }

    @Override
    String getContentType() {
        // The vnd.android.cursor.dir prefix marks a result of many rows, by Android's MIME
        // convention.
        return contentType;
    }

    public ContentValues toContentValues(User user) {
        // _ID is not put, so rows written from these values leave it null; the user's JID
        // identifies the row.
        ContentValues values = new ContentValues();
        values.put(UserColumns.USER_JID, user.getJid());
        values.put(UserColumns.NAME, user.getName());
        values.put(UserColumns.PHONE_NUMBER, user.getPhoneNumber());
        values.put(UserColumns.CALLING_CODE, user.getCallingCode());
        values.put(UserColumns.AVATAR_PICTURE, user.getAvatarPicture());
        values.put(UserColumns.AVATAR_ICON, user.getAvatarIcon());
        return values;
    }

    /**
     * One entry per user, in list order.
     */
    public ContentValues[] toArrayContentValues(ArrayList<User> users) {
        // An empty list gives an empty array; an array is the shape that
        // ContentResolver.bulkInsert takes.
        ContentValues[] valuesArray = new ContentValues[users.size()];
        for (int i = 0; i < users.size(); i++) {
            valuesArray[i] = toContentValues(users.get(i));
        }
        return valuesArray;
    }

    /**
     * The column names User.buildFromCursor reads.
     */
    static abstract class UserColumns implements BaseColumns {
        final static String TABLE_NAME = "users";
        final static String USER_JID = "user_jid";
        final static String NAME = "user_name";
        final static String PHONE_NUMBER = "user_phone_number";
        final static String CALLING_CODE = "user_calling_code";
        final static String AVATAR_PICTURE = "user_avatar_picture";
        final static String AVATAR_ICON = "user_avatar_icon";
        /**
         * _ID comes first, then the columns in the order the CREATE statement declares them.
         */
        final static String[] ALL_COLUMNS = {
                _ID,
                USER_JID,
                NAME,
                PHONE_NUMBER,
                CALLING_CODE,
                AVATAR_PICTURE,
                AVATAR_ICON
        };
    }
}
