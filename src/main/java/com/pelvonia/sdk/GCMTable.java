/*
 * Defines the SQLite table "gcm", which stores a URL and a received time in milliseconds for each
 * row. It also gives the content URI and the UriMatcher path under which the table is reached
 * through the provider. Rows convert to and from GCMModel. The path code is set from outside and
 * later used to register the URI.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;

class GCMTable extends Table implements ContentValuesOperator<GCMModel> {

	private Uri contentUri;
	int pathCode;

	final String tableName = "gcm";
	final String path = "gcm";
	final String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk.gcm";

	/**
	 * The _id column autoincrements. received_date holds the value of Date.getTime().
	 */
	private final String sqlCreateEntries = "CREATE TABLE " + tableName + "("
			+ GCMColumns._ID + " INTEGER " + " PRIMARY KEY  AUTOINCREMENT " + ","
			+ GCMColumns.URL + " TEXT " + "," + GCMColumns.RECEIVED_DATE
			+ " INTEGER " + ");";

	private final String sqlDeleteEntries = "DROP TABLE IF EXISTS " + tableName;

	GCMTable(Context context) {
		super(context);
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
		uriMatcher.addURI(getAuthority(), path, getPathCode());
	}

	@Override
	void createContentUri(Uri baseUri) {
		contentUri = baseUri.buildUpon().appendPath(path).build();
	}

	/**
	 * Built lazily from the base URI on first use and cached afterwards.
	 */
	@Override
	Uri getContentUri() {
		if (contentUri == null)
			createContentUri(getBaseUri());
		return contentUri;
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
		return tableName;
	}

	@Override
	String getContentType() {
		return contentType;
	}

	@Override
	public GCMModel buildFromCursor(Cursor cursor) {
		GCMModel result = new GCMModel();
		Date receivedDate = new Date();
		receivedDate.setTime(cursor.getLong(cursor
				.getColumnIndex(GCMColumns.RECEIVED_DATE)));
		result.setReceivedDate(receivedDate);
		result.setUrl(cursor.getString(cursor.getColumnIndex(GCMColumns.URL)));
		return result;
	}

	@Override
	public ContentValues toContentValues(GCMModel gcm) {
		ContentValues values = new ContentValues();
		values.put(GCMColumns.RECEIVED_DATE, gcm.getReceivedDate().getTime());
		values.put(GCMColumns.URL, gcm.getUrl());
		return values;
	}

	abstract static class GCMColumns implements BaseColumns {

		static final String URL = "url";
		static final String RECEIVED_DATE = "received_date";
		static final String[] ALL_COLUMNS = { _ID, URL, RECEIVED_DATE };
	}

}
