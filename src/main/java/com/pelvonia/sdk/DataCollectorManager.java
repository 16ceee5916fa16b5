package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.Date;

/**
 * Records device metrics in the metrics table and posts the pending ones to the metrics endpoint
 * after each new metric. Rows go PENDING, PROCESSING, SEND and are removed once sent.
 */
public class DataCollectorManager {

    private static DataCollectorManager instance;

    private Context ctx;
    private MetricsTable metricsTable;
    private Preferences preferences;

    private DataCollectorManager(Context context) {
        ctx = context.getApplicationContext();
        metricsTable = new MetricsTable(ctx);
        preferences = new Preferences(ctx);
    }

    /**
     * The first call of a session records that the app was opened.
     */
    public static synchronized DataCollectorManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataCollectorManager(context);
            instance.record(ConstantsMetrics.CATEGORY_PUSH_INTERNAL, ConstantsMetrics.TYPE_OPEN_APP, ConstantsMetrics.SUBTYPE_OPEN_APP,
                    "1", DataCollectorManager.MetricType.INTERNAL, DataCollectorManager.ValueType.NUMBER);
        }
        return instance;
    }

    /**
     * Ends the session; the next getInstance starts a new one.
     */
    public void logout() {
        synchronized (DataCollectorManager.class) {
            instance = null;
        }
    }

    public void setEmail(String email) {
        record(ConstantsMetrics.CATEGORY_DEFAULT, ConstantsMetrics.TYPE_USER_ATTRIBUTES, ConstantsMetrics.SUBTYPE_EMAIL,
                email, DataCollectorManager.MetricType.USER, DataCollectorManager.ValueType.STRING);
    }

    public void purchaseProduct(PurchaseProduct product) {
        record(ConstantsMetrics.CATEGORY_DEFAULT, ConstantsMetrics.TYPE_USER_ACTIVITY, ConstantsMetrics.SUBTYPE_PURCHASE_PRODUCT,
                new Gson().toJson(product), DataCollectorManager.MetricType.USER, DataCollectorManager.ValueType.JSON);
    }

    private void record(String category, String type, String subtype, String value, DataCollectorManager.MetricType metricType,
                        DataCollectorManager.ValueType valueType) {
        Metric metric = new Metric();
        metric.setDate(TimeUtils.DateToISO8061(new Date()));
        metric.setCategory(category);
        metric.setType(type);
        metric.setSubtype(subtype);
        metric.setValue(value);
        metric.setStatus(Metric.MetricStatus.PENDING);
        metric.setMetricType(metricType);
        metric.setValueType(valueType);
        ctx.getContentResolver().insert(metricsTable.getContentUri(), metricsTable.toContentValues(metric));
        new PlatformService(ctx).sendMetrics(this);
    }

    /**
     * The pending metrics with this app and device.
     */
    Metrics getDatabaseMetricsModel() {
        Metrics metrics = new Metrics();
        metrics.setAppId(preferences.getAppId());
        metrics.setDeviceId(preferences.getDeviceId());
        Cursor cursor = ctx.getContentResolver().query(metricsTable.getContentUri(), MetricsTable.MetricsColumns.ALL_COLUMNS,
                MetricsTable.MetricsColumns.STATUS + "=?", new String[]{Metric.MetricStatus.PENDING.name()}, null);
        metrics.setMetrics(metricsTable.buildFromCursorAllItems(cursor));
        cursor.close();
        return metrics;
    }

    /**
     * Metric rows carry no id, so the row is found by its date, type and subtype.
     */
    void updateStatusMetrics(Metric metric, Metric.MetricStatus from, Metric.MetricStatus to) {
        ContentValues values = new ContentValues();
        values.put(MetricsTable.MetricsColumns.STATUS, to.name());
        ctx.getContentResolver().update(metricsTable.getContentUri(), values,
                MetricsTable.MetricsColumns.DATE + "=? AND " + MetricsTable.MetricsColumns.TYPE + "=? AND "
                        + MetricsTable.MetricsColumns.SUBTYPE + "=? AND " + MetricsTable.MetricsColumns.STATUS + "=?",
                new String[]{metric.getDate(), metric.getType(), metric.getSubtype(), from.name()});
        metric.setStatus(to);
    }

    void removeMetricsFromDatabase() {
        ctx.getContentResolver().delete(metricsTable.getContentUri(), MetricsTable.MetricsColumns.STATUS + "=?",
                new String[]{Metric.MetricStatus.SEND.name()});
    }

    /**
     * How a metric's value text reads. Stored and sent by name.
     */
    enum ValueType {
        STRING, NUMBER, JSON
    }

    /**
     * Who made a metric: the SDK itself or the app. Stored by name in the metrics METRIC_TYPE column.
     */
    enum MetricType {
        INTERNAL, USER
    }
}
