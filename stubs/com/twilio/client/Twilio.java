// Stand-in for the Twilio Client Android SDK 1.2.x entry point (com.twilio.client.Twilio). No
// media and no Twilio cloud: initialize reports success on the main thread, and createDevice makes
// a Device from a capability token (see Device and Connection for what a device does).
package com.twilio.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Twilio {

    public interface InitListener {
        void onInitialized();

        void onError(Exception e);
    }

    static Context context;

    public static void initialize(Context context, InitListener listener) {
        Twilio.context = context.getApplicationContext();
        post(new InitRunnable(listener));
    }

    public static Device createDevice(String capabilityToken, DeviceListener listener) {
        if (context == null) {
            throw new IllegalStateException("Twilio.initialize() must be called first");
        }
        return new Device(capabilityToken, listener);
    }

    /** The devices made and not yet released. */
    public static List<Device> listDevices() {
        synchronized (Device.live) {
            return new ArrayList<>(Device.live.values());
        }
    }

    /** SDK events reach the app's listeners on the main thread. */
    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static class InitRunnable implements Runnable {
        private final InitListener listener;

        InitRunnable(InitListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onInitialized();
        }
    }
}
