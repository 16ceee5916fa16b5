/*
 * Describes the deliveries table through its create and drop SQL, its column names, the URI path
 * it registers with a UriMatcher and the content URI it builds from the base URI. The owning
 * database assigns the path code, and addUri registers that code for the "deliveries" path.
 * getContentUri builds the URI on first use and keeps it.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

class DeliveriesTable extends Table {

	private Uri contentUri;
	int pathCode;
	/**
	 * tableName is declared before the SQL strings below, which read it when they are built.
	 */
	final String tableName = "deliveries";
	final String path = "deliveries";
	final String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk.deliveries";

	public DeliveriesTable(Context context) {
		super(context);
	}

	/**
	 * Creates _ID as an autoincrement key plus six columns. RECEIVED_DATE is stored as INTEGER and
	 * is the sort key DeliveryManager uses to list the newest first.
	 */
	private final String sqlCreateEntries = "CREATE TABLE " + tableName + "(" + DeliveriesColumns._ID + " INTEGER " + " PRIMARY KEY  AUTOINCREMENT " + "," + DeliveriesColumns.TYPE + " TEXT " + "," + DeliveriesColumns.TITLE + " TEXT " + "," + DeliveriesColumns.TEXT + " TEXT " + "," + DeliveriesColumns.THUMBNAIL_URL + " TEXT " + "," + DeliveriesColumns.URL + " TEXT " + "," + DeliveriesColumns.RECEIVED_DATE + " INTEGER " + ");";

	private final String sqlDeleteEntries = "DROP TABLE IF EXISTS " + tableName;

	abstract static class DeliveriesColumns implements BaseColumns {
		static final String TYPE = "deliveries_type";
		static final String TITLE = "deliveries_title";
		static final String TEXT = "deliveries_text";
		static final String THUMBNAIL_URL = "deliveries_thumbnail_url";
		static final String URL = "deliveries_url";
		static final String DELIVERIES_ID = "deliveries_id";
		static final String RECEIVED_DATE = "deliveries_received_date";
		static final String[] ALL_COLUMNS = {_ID, TYPE, TITLE, TEXT, THUMBNAIL_URL, URL, RECEIVED_DATE};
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
	void addUri(UriMatcher matcher) {
		matcher.addURI(getAuthority(), path + "", getPathCode());
	}

	@Override
	void createContentUri(Uri baseUri) {
		contentUri = baseUri.buildUpon().appendPath(path + "").build();
	}

	@Override
	Uri getContentUri() {
		// The URI is built from getBaseUri on the first call and cached in the field for later
		// calls.
		if (contentUri == null) {
			createContentUri(getBaseUri());
		}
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

}
