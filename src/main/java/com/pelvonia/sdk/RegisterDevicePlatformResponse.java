package com.pelvonia.sdk;

/**
 * Reply of the device registration: the id the platform gives this device.
 */
class RegisterDevicePlatformResponse {

    private String id;

    String getId() {
        return id;
    }
}
