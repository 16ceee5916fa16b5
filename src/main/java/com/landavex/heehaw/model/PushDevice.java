package com.landavex.heehaw.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body and reply of POST /user/devices: the push token of this device with its system name and
 * version.
 */
public class PushDevice {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("os_type")
    private String osType;
    @SerializedName("os_version")
    private String osVersion;

    public PushDevice() {
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
