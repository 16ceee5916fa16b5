/*
 * Defines the push database, kept in a file named by the caller's prefix plus "push.db" and
 * holding metrics, GCM and delivery tables. The constructor builds the table list and numbers each
 * table by its position. Schema creation, upgrade and URI matching all iterate that list. Any
 * version change, up or down, drops every table and then recreates it empty.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

class DbPelvonia extends Db {

	// If you change the database schema, you must increment the database version.
	public static final int DATABASE_VERSION = 1;

	private ArrayList<Table> tables;
	private Context ctx;

	DbPelvonia(Context context, String packagePrefix) {
		super(context, packagePrefix + "push.db", null, DATABASE_VERSION);
		this.ctx = context;
		buildTables();
	}

	private void buildTables() {
		tables = new ArrayList<Table>();
		tables.add(new MetricsTable(this.ctx));
		tables.add(new GCMTable(this.ctx));
		tables.add(new DeliveriesTable(this.ctx));

		// Codes follow list order: MetricsTable 0, GCMTable 1 and DeliveriesTable 2. match returns
		// these numbers, or UriMatcher.NO_MATCH (-1) when no registered path fits.
		for (int i = 0; i < tables.size(); i++) {
			tables.get(i).setPathCode(i);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.beginTransaction();

		for (Table table : tables) {
			table.createTable(db);
		}

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();

		for (Table table : tables) {
			table.removeTable(db);
		}

		db.setTransactionSuccessful();
		db.endTransaction();

		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	private UriMatcher buildUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

		for (Table table : tables) {
			table.addUri(matcher);
		}
		return matcher;
	}

	@Override
	public int match(Uri uri) {
		// The matcher is rebuilt from the table list on every call.
		return buildUriMatcher().match(uri);
	}

	Table getTable(Class clazz) {
		Table matchedTable = null;
		for (Table table : tables) {

			if (table.getClass().equals(clazz)) {
				matchedTable = table;
				break;
			}
		}
		return matchedTable;
	}

	@Override
	ArrayList<Table> getTables() {
		return tables;
	}

}
