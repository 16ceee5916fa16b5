package com.pelvonia.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * A database of the provider: its tables, and the code a URI matches among them (-1 for none).
 */
abstract class Db extends SQLiteOpenHelper {

    Db(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    abstract int match(Uri uri);

    abstract ArrayList<Table> getTables();
}
