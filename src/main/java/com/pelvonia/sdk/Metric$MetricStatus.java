package com.pelvonia.sdk;

/**
 * These names are stored as text in the metrics STATUS column and parsed with valueOf, so renaming
 * a constant breaks reading rows already stored.
 */
public enum Metric$MetricStatus {
  PENDING, PROCESSING, SEND
}
