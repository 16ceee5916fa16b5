/*
 * Converts items of type T to ContentValues rows and back from cursors.
 */
package com.pelvonia.sdk;

import android.content.ContentValues;
import android.database.Cursor;

interface ContentValuesOperator<T> {
    ContentValues toContentValues(T item);
    T buildFromCursor(Cursor cursor);
}
