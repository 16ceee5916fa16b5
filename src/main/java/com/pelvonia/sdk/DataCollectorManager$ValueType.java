package com.pelvonia.sdk;

/**
 * How a metric's value text reads. Stored and sent by name.
 */
enum DataCollectorManager$ValueType {
    STRING, NUMBER, JSON
}
