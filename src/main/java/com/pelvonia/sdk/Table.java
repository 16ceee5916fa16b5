/*
 * Base for the SQLite tables served through the SDK's content provider. Subclasses supply the
 * schema, URI matcher entries, content type and content URI. This class finds the provider
 * authority and builds the shared URIs. getAuthority scans the app's own package info for the
 * provider registered under PushContentProvider's class name, and getBaseUri and getRawQueryUri
 * build on it and cache their results.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

abstract class Table {

	/**
	 * SQL fragments padded with spaces so subclasses can concatenate them into CREATE TABLE
	 * statements without adding separators.
	 */
	final String TEXT_TYPE = " TEXT ";
	final String INTEGER_TYPE = " INTEGER ";
	final String REAL_TYPE = " REAL ";
	final String AUTOINCREMENT = " AUTOINCREMENT ";
	final String PRIMARY_KEY_AUTOINCREMENT = " PRIMARY KEY  AUTOINCREMENT ";
	final String PRIMARY_KEY = " PRIMARY KEY";
	final String COMMA_SEP = ",";
	final String ON_DELETE_CASCADE = "  ON DELETE CASCADE ";
	final String FOREIGN_KEY = " FOREIGN KEY ";
	Context ctx;
	abstract void createTable(SQLiteDatabase db);

	abstract void removeTable(SQLiteDatabase db);

	abstract void addUri(UriMatcher uriMatcher);

	abstract String getTableName();

	abstract String getContentType();

	abstract void createContentUri(Uri baseUri);

	abstract Uri getContentUri();

	private String authority;

	private Uri baseUri;

	private Uri rawQuery;

	private String pathRawQuery = "rawQuery";

	static final int RAW_QUERY_CODE = 1000;

	abstract void setPathCode(int pathCode);

	abstract int getPathCode();

	Table(Context ctx) {
		this.ctx = ctx;

	}

	Uri getBaseUri() {
		if (baseUri == null) {
			baseUri = Uri.parse("content://" + getAuthority());
		}
		return baseUri;
	}

	String getAuthority() {

		// The lookup repeats on each call until an authority is found. A missing or unmatched
		// provider list logs the manifest message and throws RuntimeException, while
		// NameNotFoundException leaves authority null.
		if (TextUtils.isEmpty(authority)) {
			PackageManager pkg = ctx.getPackageManager();
			try {
				PackageInfo info = pkg.getPackageInfo(ctx.getPackageName(), PackageManager.GET_PROVIDERS);
				if (info.providers != null) {
					for (int i = 0; i < info.providers.length; i++) {
						if (info.providers[i].name.equals(PushContentProvider.class.getName())) {
							authority = info.providers[i].authority;
							break;
						}
					}
					if (TextUtils.isEmpty(authority)) launchAuthorityError();
				} else
					launchAuthorityError();

			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		return authority;
	}

	Uri getRawQueryUri() {
		if (rawQuery == null) {
			rawQuery = getBaseUri().buildUpon().appendPath(pathRawQuery).build();
		}
		return rawQuery;
	}

	String getPathRawQuery() {
		return pathRawQuery;
	}

	/**
	 * Declared to return a String but never returns, since it always throws after logging.
	 */
	private String launchAuthorityError() {
		Log.e(".\t\tThe provider should be declared in manifest according developer guide" + "\n"
				+ ".\t\t ( android:name=\"com.pelvonia.sdk.PushContentProvider\")" + "\n.\n");
		throw new RuntimeException();
	}
}
