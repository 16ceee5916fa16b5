/*
 * Carries one collected metric as string fields with an optional geolocation. Status and metric
 * type are transient, so serialization skips them, and the value type is kept as an enum name
 * string rather than the enum itself.
 */
package com.pelvonia.sdk;

class Metric {

  private String date;
  private String category;
  private String type;
  private String subtype;
  private String value;
  private Geolocation geolocation;
  /**
   * Left out when the object is serialized; the metrics table stores both of these as enum names
   * instead.
   */
  private transient Metric.MetricStatus status;
  private transient DataCollectorManager.MetricType metricType;
  private String valueType;

  public String getValueType() {
    return valueType;
  }

  /**
   * Stores only the constant's name, so getValueType returns a string; a null argument throws when
   * name() is called.
   */
  public void setValueType(DataCollectorManager.ValueType valueType) {
    this.valueType = valueType.name();
  }

  public Metric.MetricStatus getStatus() {
    return status;
  }

  public void setStatus(Metric.MetricStatus status) {
    this.status = status;
  }

  public DataCollectorManager.MetricType getMetricType() {
    return metricType;
  }

  public void setMetricType(DataCollectorManager.MetricType metricType) {
    this.metricType = metricType;
  }

  /**
   * Creates an empty geolocation on first access, so callers can set coordinates without a null
   * check; after that the field is no longer null.
   */
  public Geolocation getGeolocation() {
    if (geolocation == null) {
      geolocation = new Geolocation();
    }
    return geolocation;
  }

  public void setGeolocation(Geolocation geolocation) {
    this.geolocation = geolocation;
  }

  public String getDate() {
    return date;
  }

  public String getCategory() {
    return category;
  }

  public String getType() {
    return type;
  }

  public String getSubtype() {
    return subtype;
  }

  public String getValue() {
    return value;
  }

  void setDate(String date) {
    this.date = date;
  }

  void setCategory(String category) {
    this.category = category;
  }

  void setType(String type) {
    this.type = type;
  }

  void setSubtype(String subtype) {
    this.subtype = subtype;
  }

  void setValue(String value) {
    this.value = value;
  }

  /**
   * These names are written to the status column and read back with valueOf, so renaming a
   * constant breaks existing rows.
   */
  public enum MetricStatus {
    PENDING, PROCESSING, SEND
  }

}
