package com.pelvonia.sdk;

/**
 * Who made a metric: the SDK itself or the app. Stored by name in the metrics METRIC_TYPE column.
 */
enum DataCollectorManager$MetricType {
    INTERNAL, USER
}
