package com.pelvonia.sdk;

import android.provider.BaseColumns;

/**
 * 
 * This class holds the columns of the metrics table in the SQLite database. Each metric holds
 * information about the device, its geo location and the status of the metric.
 * 
 */
abstract class MetricsTable$MetricsColumns implements BaseColumns {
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
   * Holds the name of a DataCollectorManager$ValueType, as set through Metric.setValueType, and is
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
