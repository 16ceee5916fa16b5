// Stand-in for the Twilio Client SDK's Device: made by Twilio.createDevice from a capability
// token, it listens (DeviceListener.onStartListening) until release(). connect(parameters,
// listener) makes an outgoing Connection. An incoming call reaches the app through the
// PendingIntent set by setIncomingIntent, with this device under EXTRA_DEVICE and the pending
// incoming Connection under EXTRA_CONNECTION; both are Parcelable as in the SDK (a parcel holds
// the id of the live object, so this works within the process only).
// The far end: ring(parameters) is what Twilio's servers do when the token's client is called.
package com.twilio.client;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Device implements Parcelable {

    public static final String EXTRA_DEVICE = "com.twilio.client.Device";
    public static final String EXTRA_CONNECTION = "com.twilio.client.Connection";

    static final Map<String, Device> live = Collections.synchronizedMap(new LinkedHashMap<String, Device>());

    private final List<Connection> connections = new ArrayList<>();
    private final String id = UUID.randomUUID().toString();
    private final DeviceListener listener;
    private String capabilityToken;
    private PendingIntent incomingIntent;
    private boolean listening = true;

    Device(String capabilityToken, DeviceListener listener) {
        this.capabilityToken = capabilityToken;
        this.listener = listener;
        live.put(id, this);
        Twilio.post(new ListeningEvent(this, true));
    }

    public String getCapabilityToken() {
        return capabilityToken;
    }

    public void updateCapabilityToken(String capabilityToken) {
        this.capabilityToken = capabilityToken;
    }

    public void setIncomingIntent(PendingIntent incomingIntent) {
        this.incomingIntent = incomingIntent;
    }

    /** An outgoing connection, or null once the device is released. */
    public Connection connect(Map<String, String> parameters, ConnectionListener listener) {
        if (!listening) {
            return null;
        }
        Connection connection = new Connection(this, parameters, false, listener);
        connection.start();
        return connection;
    }

    /** Ends every connection and stops listening; the device is not used again. */
    public void release() {
        if (!listening) {
            return;
        }
        listening = false;
        List<Connection> open;
        synchronized (this) {
            open = new ArrayList<>(connections);
        }
        for (Connection connection : open) {
            connection.disconnect();
        }
        live.remove(id);
        Twilio.post(new ListeningEvent(this, false));
    }

    /**
     * The far end calls this device with the given call parameters (Connection.IncomingParameter*
     * keys). Returns the pending incoming connection, or null when the device is released or has
     * no incoming intent to tell the app with.
     */
    public Connection ring(Map<String, String> parameters) {
        if (!listening || incomingIntent == null) {
            return null;
        }
        Connection connection = new Connection(this, parameters, true, null);
        Intent fillIn = new Intent();
        fillIn.putExtra(EXTRA_DEVICE, this);
        fillIn.putExtra(EXTRA_CONNECTION, connection);
        try {
            incomingIntent.send(Twilio.context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            connection.disconnect();
            return null;
        }
        return connection;
    }

    synchronized void add(Connection connection) {
        connections.add(connection);
    }

    synchronized void remove(Connection connection) {
        connections.remove(connection);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel source) {
            return live.get(source.readString());
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    private static class ListeningEvent implements Runnable {
        private final Device device;
        private final boolean started;

        ListeningEvent(Device device, boolean started) {
            this.device = device;
            this.started = started;
        }

        @Override
        public void run() {
            if (device.listener == null) {
                return;
            }
            if (started) {
                if (device.listening) {
                    device.listener.onStartListening(device);
                }
            } else {
                device.listener.onStopListening(device);
            }
        }
    }
}
