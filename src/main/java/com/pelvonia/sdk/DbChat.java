/*
 * Defines the chat database, kept in a file named by the caller's prefix plus "chat.db" and made
 * of four tables. Each Table object supplies its own schema, URI path and content URI. The
 * constructor fills the table list and gives each table its index as its path code. onCreate,
 * onUpgrade and match all walk that same list in that order. Any version change drops every table
 * and recreates it, so stored rows do not survive it.
 */
package com.pelvonia.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;

class DbChat extends Db {

	// If you change the database schema, you must increment the database version.
	public static final int DATABASE_VERSION = 1;

	private ArrayList<Table> tables;
	private Context ctx;

	DbChat(Context context, String packagePrefix) {
		super(context, packagePrefix + "chat.db", null, DATABASE_VERSION);
		this.ctx = context;
		buildTables();
	}

	private void buildTables() {
		tables = new ArrayList<Table>();
		tables.add(new MessageTable(this.ctx));
		tables.add(new ChatTable(this.ctx));
		tables.add(new UsersTable(this.ctx));
		tables.add(new MembersTable(this.ctx));

		// Path codes follow list order: MessageTable gets 0, ChatTable 1, UsersTable 2 and
		// MembersTable 3, so reordering the adds changes the codes that match returns.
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

		db.execSQL("PRAGMA foreign_keys=ON;");

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onConfigure(SQLiteDatabase db) {

		super.onConfigure(db);
		db.setForeignKeyConstraintsEnabled(true);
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
		return buildUriMatcher().match(uri);
	}

	Table getTable(Class clazz) {
		Table matchedTable = null;
		for (Table table : tables) {

			// Compares the exact runtime class, so a subclass of the requested class is not found,
			// and null is returned when no table matches.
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
