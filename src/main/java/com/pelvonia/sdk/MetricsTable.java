package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;

class MetricsTable extends Table implements ContentValuesOperator<Metric> {

    final String tableName = "metrics";
    int pathCode;
    final String path = "metrics";
    final String contentType = "vnd.android.cursor.dir/vnd.com.pustech.sdk.metrics";

    /**
     * AUTOINCREMENT makes SQLite assign _ID values that are never reused, even after rows are
     * deleted. toContentValues leaves _ID out so SQLite fills it.
     */
    private final String sqlCreateEntries = "CREATE TABLE " + getTableName() + "(" + MetricsTable.MetricsColumns._ID
            + " INTEGER " + " PRIMARY KEY " + " AUTOINCREMENT " + "," + MetricsTable.MetricsColumns.DATE + " TEXT "
            + "," + MetricsTable.MetricsColumns.CATEGORY + " TEXT " + "," + MetricsTable.MetricsColumns.TYPE + " TEXT " + ","
            + MetricsTable.MetricsColumns.SUBTYPE + " TEXT " + "," + MetricsTable.MetricsColumns.VALUE + " TEXT " + ","
            + MetricsTable.MetricsColumns.LATITUDE + " TEXT " + "," + MetricsTable.MetricsColumns.LONGITUDE + " TEXT " + ","
            + MetricsTable.MetricsColumns.STATUS + " TEXT " + "," + MetricsTable.MetricsColumns.VALUE_TYPE + " TEXT " + "," 
            + MetricsTable.MetricsColumns.METRIC_TYPE + " TEXT " + ");";

    private Uri contentUri;
    /**
     * getTableName returns a literal, so using it during field initialisation gives the right
     * name.
     */
    private final String sqlDeleteEntries = "DROP TABLE IF EXISTS " + getTableName();

    MetricsTable(Context context) {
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
    public void addUri(UriMatcher uriMatcher) {
        uriMatcher.addURI(getAuthority(), path, getPathCode());
    }

    @Override
    public void createContentUri(Uri baseUri) {
        contentUri = baseUri.buildUpon().appendPath(path).build();
    }

    @Override
    Uri getContentUri() {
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
        return "metrics";
    }

    @Override
    String getContentType() {
        return contentType;
    }

    /**
     * The cursor must sit on a row. STATUS, METRIC_TYPE and VALUE_TYPE must hold enum names;
     * valueOf throws on unknown names or null.
     */
    @Override
    public Metric buildFromCursor(Cursor cursor) {
        Metric obj = new Metric();

        obj.setDate(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.DATE)));
        obj.setCategory(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.CATEGORY)));
        obj.setType(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.TYPE)));
        obj.setSubtype(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.SUBTYPE)));
        obj.setValue(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.VALUE)));
        obj.setStatus(Metric.MetricStatus.valueOf(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.STATUS))));
        obj.setMetricType(DataCollectorManager.MetricType.valueOf(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.METRIC_TYPE))));
        obj.setValueType(DataCollectorManager.ValueType.valueOf(cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.VALUE_TYPE))));
        String latitude = cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.LATITUDE));
        String longitude = cursor.getString(cursor.getColumnIndex(MetricsTable.MetricsColumns.LONGITUDE));
        // Latitude alone decides whether a position exists. Longitude is then parsed too, and a
        // null longitude would throw. For example, "40.4" becomes 40.4.
        if (!TextUtils.isEmpty(latitude)) {
        	obj.getGeolocation().setLatitude(Double.valueOf(latitude));
        	obj.getGeolocation().setLongitude(Double.valueOf(longitude));
        }
        return obj;
    }

    @Override
    public ContentValues toContentValues(Metric instance) {

        ContentValues values = new ContentValues();

        values.put(MetricsTable.MetricsColumns.CATEGORY, instance.getCategory());
        values.put(MetricsTable.MetricsColumns.TYPE, instance.getType());
        values.put(MetricsTable.MetricsColumns.SUBTYPE, instance.getSubtype());
        // Status and metric type must be set before storing, because name() is called on them.
        values.put(MetricsTable.MetricsColumns.STATUS, instance.getStatus().name());
        values.put(MetricsTable.MetricsColumns.METRIC_TYPE, instance.getMetricType().name());
        values.put(MetricsTable.MetricsColumns.DATE, instance.getDate());
        values.put(MetricsTable.MetricsColumns.VALUE, instance.getValue());
        values.put(MetricsTable.MetricsColumns.VALUE_TYPE, instance.getValueType());
        // Coordinates are written only when a latitude is set. Rows without a position keep NULL,
        // which buildFromCursor reads as no geolocation.
        if (instance.getGeolocation().getLatitude() != null) {
        	values.put(MetricsTable.MetricsColumns.LATITUDE, instance.getGeolocation().getLatitude());
        	values.put(MetricsTable.MetricsColumns.LONGITUDE, instance.getGeolocation().getLongitude());
        }
        return values;
    }

    /**
     * Returns one entry per metric, in list order; an empty list gives an empty array.
     */
    public ContentValues[] toContentValuesArray(ArrayList<Metric> arrayList) {

        ContentValues[] contentEntries = new ContentValues[arrayList.size()];

        for (int i = 0; i < arrayList.size(); i++) {
            contentEntries[i] = toContentValues(arrayList.get(i));
        }

        return contentEntries;
    }

    /**
     * Starts from the first row whatever the cursor position. An empty cursor gives an empty list,
     * and the cursor is left open.
     */
    public ArrayList<Metric> buildFromCursorAllItems(Cursor cursor) {
        ArrayList<Metric> metrics = new ArrayList<Metric>();

        if (cursor.moveToFirst()) {
            do {
                metrics.add(buildFromCursor(cursor));
            } while (cursor.moveToNext());
        }

        return metrics;
    }

    /**
     * 
     * This class holds the columns of the metrics table in the SQLite database. Each metric holds
     * information about the device, its geo location and the status of the metric.
     * 
     */
    static abstract class MetricsColumns implements BaseColumns {
        /**
         * This column represents the date of when the metric was created.
         */
        static final String DATE = "date";

        /**
         * This column represents the category which this metric belongs to.
         */
        static final String CATEGORY = "category";

        /**
         * This column represents the type of the metric received.
         */
        static final String TYPE = "type";

        /**
         * This column represents the subtype of the metric received.
         */
        static final String SUBTYPE = "subType";

        /**
         * This column represents the value of the metric that is being generated.
         */
        static final String VALUE = "value";

        /**
         * This column is for storing the latitude of the device, null when the metric has no
         * geolocation.
         */
        static final String LATITUDE = "latitude";

        /**
         * This column is for storing the longitude of the device, null when the metric has no
         * geolocation.
         */
        static final String LONGITUDE = "longitude";

        /**
         * This column represents the status of this metric on the SQLite (pending, processing or send).
         * 
         */
        static final String STATUS = "status";

        /**
         * This column represents the type of metric that is being used in metrics tables.
         */
        static final String METRIC_TYPE = "metric_type";

        /**
         * Holds the name of a DataCollectorManager.ValueType, as set through Metric.setValueType, and is
         * parsed back with valueOf. These strings are the actual column names in the schema, so changing
         * one no longer matches rows created under the old name.
         */
        static final String VALUE_TYPE = "value_type";


        /**
         * This is the array which holds all the columns of the table, this is going to be used for
         * better management of the columns in the table
         */
        static final String[] ALL_COLUMNS = {_ID, DATE, CATEGORY, TYPE, SUBTYPE, VALUE, LATITUDE,
                LONGITUDE, STATUS, METRIC_TYPE, VALUE_TYPE};

    }

}
