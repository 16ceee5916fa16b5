package com.pelvonia.sdk;

import com.google.gson.annotations.SerializedName;

/**
 * Model which is send to the server, contains information about the OS Type (Android)
 * the Device Uuid  the Google cloud message token
 */
class RegisterDeviceModel {

    /**
     * Gson writes these fields as type, device_uuid and device_push_token. By default Gson omits
     * null fields.
     */
    @SerializedName("type")
    private String type;
    @SerializedName("device_uuid")
    private String deviceUuid;
    @SerializedName("device_push_token")
    private String devicePushToken;

    public void setType(String type) {
        this.type = type;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public void setDevicePushToken(String devicePushToken) {
        this.devicePushToken = devicePushToken;
    }


}
