// Stand-in for the Twilio Client SDK's DeviceListener (without the presence methods, which
// nothing uses).
package com.twilio.client;

public interface DeviceListener {
    void onStartListening(Device device);

    void onStopListening(Device device);

    void onStopListening(Device device, int errorCode, String errorMessage);
}
