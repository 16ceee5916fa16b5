// Stand-in for the Twilio Client SDK's Connection (no media). An outgoing connection reports
// connecting, then connected; an incoming one stays pending until accept() (then the same) or
// reject(). disconnect() ends it from this side, or from the far end when the far end calls it;
// the listener then hears onDisconnected once. Events reach the listener on the main thread.
// Parcelable as in the SDK, within the process only (a parcel holds the id of the live object).
package com.twilio.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Connection implements Parcelable {

    public enum State { PENDING, CONNECTING, CONNECTED, DISCONNECTED }

    public static final String IncomingParameterFromKey = "From";

    static final Map<String, Connection> live = new ConcurrentHashMap<>();

    private final String id = UUID.randomUUID().toString();
    private final Device device;
    private final Map<String, String> parameters;
    private final boolean incoming;
    private volatile ConnectionListener listener;
    private volatile State state = State.PENDING;

    Connection(Device device, Map<String, String> parameters, boolean incoming, ConnectionListener listener) {
        this.device = device;
        this.parameters = Collections.unmodifiableMap(new HashMap<>(parameters));
        this.incoming = incoming;
        this.listener = listener;
        live.put(id, this);
        device.add(this);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public State getState() {
        return state;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    public void accept() {
        if (incoming && state == State.PENDING) {
            start();
        }
    }

    public void reject() {
        if (incoming && state == State.PENDING) {
            disconnect();
        }
    }

    public synchronized void disconnect() {
        if (state == State.DISCONNECTED) {
            return;
        }
        state = State.DISCONNECTED;
        live.remove(id);
        device.remove(this);
        Twilio.post(new StateEvent(this, State.DISCONNECTED));
    }

    synchronized void start() {
        state = State.CONNECTING;
        Twilio.post(new StateEvent(this, State.CONNECTING));
        Twilio.post(new StateEvent(this, State.CONNECTED));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }

    public static final Creator<Connection> CREATOR = new Creator<Connection>() {
        @Override
        public Connection createFromParcel(Parcel source) {
            return live.get(source.readString());
        }

        @Override
        public Connection[] newArray(int size) {
            return new Connection[size];
        }
    };

    private static class StateEvent implements Runnable {
        private final Connection connection;
        private final State next;

        StateEvent(Connection connection, State next) {
            this.connection = connection;
            this.next = next;
        }

        @Override
        public void run() {
            synchronized (connection) {
                if (next != State.DISCONNECTED) {
                    // A connection ended before this step was reached takes no further steps.
                    if (connection.state == State.DISCONNECTED) {
                        return;
                    }
                    connection.state = next;
                }
            }
            ConnectionListener listener = connection.listener;
            if (listener == null) {
                return;
            }
            if (next == State.CONNECTING) {
                listener.onConnecting(connection);
            } else if (next == State.CONNECTED) {
                listener.onConnected(connection);
            } else {
                listener.onDisconnected(connection);
            }
        }
    }
}
