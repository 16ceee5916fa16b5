// Stand-in for Google Play services' GoogleApiClient (Builder, ConnectionCallbacks,
// OnConnectionFailedListener). The services it stands for are the platform's own (location comes
// from LocationManager), so connect() reports, on the main thread, that it is connected, or that
// the service is missing when the device has no LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        /**
         * The API is ignored in this stub, so build() goes through even when no API was added,
         * unlike Play services, which requires at least one addApi call.
         */
        public Builder addApi(Api api) {
            // Each API this stand-in offers is backed by the platform and needs no set-up.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConnectRunnable connectRunnable = new ConnectRunnable(this);
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListeners = builder.failedListeners;
    }

    public Context getContext() {
        return context;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        handler.removeCallbacks(connectRunnable);
        handler.post(connectRunnable);
    }

    public void disconnect() {
        handler.removeCallbacks(connectRunnable);
        connected = false;
    }

    private static class ConnectRunnable implements Runnable {
        private final GoogleApiClient client;

        ConnectRunnable(GoogleApiClient client) {
            this.client = client;
        }

        @Override
        public void run() {
            if (client.connected) {
                return;
            }
            // Failure here comes only from a missing LocationManager, whereas Play services
            // reports SERVICE_MISSING when Play services itself is absent from the device.
            if (client.context.getSystemService(Context.LOCATION_SERVICE) == null) {
                for (OnConnectionFailedListener listener : client.failedListeners) {
                    listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
                }
                return;
            }
            client.connected = true;
            for (ConnectionCallbacks callback : client.callbacks) {
                callback.onConnected(null);
            }
        }
    }
}
