package com.pelvonia.sdk;

/**
 * Body of the double opt-in check request: the pin received for an earlier verify request.
 */
class DoubleOptinCheckRequestModel {

    private String code;
    private String device_id;
    private String request_id;

    void setCode(String code) {
        this.code = code;
    }

    void setDeviceId(String deviceId) {
        this.device_id = deviceId;
    }

    void setRequestId(String requestId) {
        this.request_id = requestId;
    }
}
