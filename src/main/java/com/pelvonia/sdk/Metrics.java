/*
 * Wraps an app id, a device id and a metric list, which Gson writes under the snake_case keys
 * named in SerializedName.
 */
package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

class Metrics {

    @SerializedName("app_id")
    private String appId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_metrics")
    private ArrayList<Metric> metrics;

	void setAppId(String appId) {
		this.appId = appId;
	}
	
	
	void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	
	/**
	 * Keeps a reference to the given list, not a copy.
	 */
	void setMetrics(ArrayList<Metric> metrics) {
		this.metrics = metrics;
	}

	public ArrayList<Metric> getMetrics() {
		return metrics;
	}
	
	
}
