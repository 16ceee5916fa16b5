/*
 * Serves queries and writes for two SQLite helpers, a chat database and a second one, both named
 * after the stored app id. Every operation first calls initDB so the helpers match the current app
 * id. It then picks the helper whose URI matcher accepts the URI, maps the match code to a table
 * and runs the SQL. Writes then notify observers of the URI and of the chat table's raw-query URI.
 * All entry points are synchronized because they share the selected-helper field, the database
 * field and the id counter.
 */
package com.pelvonia.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;

/**
 * Content provider for the Push tables.
 */
public class PushContentProvider extends ContentProvider {
	private Db mOpenHelper;
	private DbChat dbChat;
	private DbPelvonia dbPelvonia;

	private SQLiteDatabase db;

	/**
	 * Holds the last id handed out by nextId; it starts at 0 and only grows while the provider
	 * lives.
	 */
	private long lastId;

	private String dbAppId;

	@Override
	public boolean onCreate() {
		// Databases are opened lazily by initDB on the first request, not here.
		return true;
	}

	private void initDB(){
		Preferences preferences =  new Preferences(getContext());
		// The files are named after the app id and deleted at logout, so the helpers are kept
		// only while the id stays the same and the chat file still exists.
		if (dbChat != null && TextUtils.equals(dbAppId, preferences.getAppId())
				&& getContext().getDatabasePath(dbChat.getDatabaseName()).exists()) {
			return;
		}
		dbAppId = preferences.getAppId();
		dbChat = new DbChat(getContext(), preferences.getAppId());
		dbPelvonia = new DbPelvonia(getContext(),preferences.getAppId());
	}

	/**
	 * Returns true when 0 <= code < number of tables, and throws instead of returning false
	 * otherwise. Example: with three tables, code 2 passes, while code 3 or -1 throws
	 * IllegalArgumentException.
	 */
	boolean isValidCode(Uri uri, int code) {
		if (code >= 0 && mOpenHelper.getTables() != null && mOpenHelper.getTables().size()> code) {
			return true;
		} else {
			throw new IllegalArgumentException("Cannot update from URI: " + uri + " code -->"+code);
		}
	}

	Db selectDatabaseByUri(Uri uri){
		Db db = null;
		// The chat helper is tried first, so a URI that both matchers accept goes to chat; a URI
		// that neither accepts throws.
		if(dbChat.match(uri) >= 0){
			db = dbChat;
		} else if(dbPelvonia.match(uri) >= 0){
			db = dbPelvonia;
		} else{
			throw new IllegalArgumentException("Cannot update from URI: " + uri);
		}
		return db;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		initDB();
		mOpenHelper = selectDatabaseByUri(uri);
		db = mOpenHelper.getWritableDatabase();

		int code = mOpenHelper.match(uri);
		// Code 1000 is checked before isValidCode, which would reject it. A raw query runs the
		// selection string as SQL and ignores projection, selectionArgs and sortOrder.
		if (isRawQuery(code)) {
			c = db.rawQuery(selection, null);
		} else if (isValidCode(uri, code)) {
			c = db.query(mOpenHelper.getTables().get(code).getTableName(), projection, selection, selectionArgs, null,null, sortOrder);
		}
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	private boolean isRawQuery(int code) {
		return code == 1000;
	}

	/**
	 * Ids are millisecond timestamps that are forced to increase strictly. Example: if lastId is
	 * 5000 and the clock reads 5000, the id is 5001; if the clock reads 6000, it is 6000.
	 */
	private long nextId() {
		long now = Calendar.getInstance().getTime().getTime();
		lastId = now > lastId ? now : lastId + 1;
		return lastId;
	}


	@Override
	public synchronized String getType(Uri uri) {
		initDB();
		mOpenHelper = selectDatabaseByUri(uri);
		int code = mOpenHelper.match(uri);
		if (isValidCode(uri, code)) {
			return mOpenHelper.getTables().get(code).getContentType();
		}
		return null;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		initDB();
		mOpenHelper = selectDatabaseByUri(uri);
		db = mOpenHelper.getWritableDatabase();

		int code = mOpenHelper.match(uri);
		if (isValidCode(uri, code)) {
			values.put("_id", nextId());
            // CONFLICT_REPLACE replaces a row that clashes on a unique constraint instead of
            // rejecting it. The URI passed in is returned, not a URI for the new row.
            long id = db.insertWithOnConflict(mOpenHelper.getTables().get(code).getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
			if (id < 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}
		}
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(dbChat.getTable(ChatTable.class).getRawQueryUri(), null);
		return uri;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		initDB();
		mOpenHelper = selectDatabaseByUri(uri);
		db = mOpenHelper.getWritableDatabase();

		int code = mOpenHelper.match(uri);
		int count = 0;
		if (isValidCode(uri, code)) {
			count = db.delete(mOpenHelper.getTables().get(code).getTableName(), selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		getContext().getContentResolver().notifyChange(dbChat.getTable(ChatTable.class).getRawQueryUri(), null);
		return count;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		initDB();
		mOpenHelper = selectDatabaseByUri(uri);
		db = mOpenHelper.getWritableDatabase();

		int code = mOpenHelper.match(uri);
		int count = 0;
		if (isValidCode(uri, code)) {
			count = db.update(mOpenHelper.getTables().get(code).getTableName(), values, selection, selectionArgs);
		}
		getContext().getContentResolver().notifyChange(uri, null);

		getContext().getContentResolver().notifyChange(dbChat.getTable(ChatTable.class).getRawQueryUri(), null);
		return count;
	}

	/**
	 * Method that inserts to a provided table using a ContentValues Array
	 *
	 * @return The number of inserted values
	 */
	@Override
	public synchronized int bulkInsert(Uri uri, ContentValues[] allvalues) {
		// Chat table rows are upserted by chat_jid: an update is tried first, and a new row is
		// inserted only when the update changes nothing, so the result counts inserts only. Rows
		// for other tables are inserted with CONFLICT_IGNORE, and ignored rows, which return id
		// -1, are not counted.
		ChatTable data = new ChatTable(getContext());
		initDB();
		mOpenHelper = selectDatabaseByUri(uri);
		db = mOpenHelper.getWritableDatabase();

		int code = mOpenHelper.match(uri);
		int result = 0;
		if (isValidCode(uri, code)) {

			String tableName=mOpenHelper.getTables().get(code).getTableName();

			if (!TextUtils.isEmpty(tableName)) {
				db.beginTransaction();
				for (ContentValues value : allvalues) {
					if (tableName.equals(data.getTableName())) {
						String where = new StringBuilder().append("chat_jid").append("=?").toString();
						// A value without chat_jid is matched against the text "null", because
						// String.valueOf turns a null into that string.
						int update = db.update(tableName, value, where, new String[]{String.valueOf(value.get("chat_jid"))});

						// If not exists the chat associated to this jid.
						if (update == 0) {
							// Insert Chat
							value.put("_id", nextId());
							long id = db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_REPLACE);
							if (id != -1) {
								result++;
							}

						}
					} else {
						value.put("_id", nextId());
						long id = db.insertWithOnConflict(tableName, null, value, SQLiteDatabase.CONFLICT_IGNORE);
						if (id != -1) {
							result++;
						}
					}

				}
				// The whole batch commits as one transaction.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			getContext().getContentResolver().notifyChange(uri, null);
			getContext().getContentResolver().notifyChange(dbChat.getTable(ChatTable.class).getRawQueryUri(), null);
			// Bulk inserts also notify the users table's raw-query URI, which single-row writes do
			// not.
			getContext().getContentResolver().notifyChange(dbChat.getTable(UsersTable.class).getRawQueryUri(), null);
		}
		return result;
	}



}
