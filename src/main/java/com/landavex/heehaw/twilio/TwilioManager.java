package com.landavex.heehaw.twilio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.landavex.heehaw.activities.CallActivity;
import com.twilio.client.Connection;
import com.twilio.client.ConnectionListener;
import com.twilio.client.Device;
import com.twilio.client.DeviceListener;
import com.twilio.client.Twilio;

import java.util.Map;

/**
 * Process-wide holder of the Twilio device and of the call in progress. It listens to the device
 * and to each connection, and passes their events on to the callbacks the call screen sets.
 */
public class TwilioManager implements DeviceListener, ConnectionListener {

    /**
     * A device that stopped on an error is made again after this delay (ms).
     */
    private static final long RECONNECT_DELAY = 60000;

    /**
     * SDK init state, shared by every TwilioInitTask run of the process.
     */
    static boolean initialized;
    static boolean initializing;

    private static TwilioManager instance;

    final Context context;
    ResultCallback callback;
    private DeviceCallback deviceCallback;
    private ErrorCallback errorCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Device device;
    /**
     * The outgoing call once placed, or the incoming one once the call screen has taken it.
     */
    private Connection activeConnection;

    public static synchronized TwilioManager getInstance(Context context) {
        if (instance == null) {
            instance = new TwilioManager(context.getApplicationContext());
        }
        return instance;
    }

    private TwilioManager(Context context) {
        this.context = context;
    }

    /**
     * Initializes the SDK once, then makes or refreshes the device; SDK calls run on the main
     * thread.
     */
    public void initialize() {
        handler.post(new TwilioInitTask(this));
    }

    /**
     * Makes the device from the stored capability token, or hands an existing device the token.
     * Without a token (nobody logged in yet) nothing happens until the token service calls
     * onTokenUpdated.
     */
    void connect() {
        String token = PreferenceManager.getDefaultSharedPreferences(context).getString("capabilityToken", null);
        if (TextUtils.isEmpty(token)) {
            return;
        }
        if (device == null) {
            device = Twilio.createDevice(token, this);
            // Incoming calls open the call screen, which finds the connection in the intent.
            Intent intent = new Intent(context, CallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            device.setIncomingIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            device.updateCapabilityToken(token);
        }
    }

    /**
     * Places an outgoing call with the To, HHTo, From and sid parameters.
     */
    public void connect(Map<String, String> params) {
        activeConnection = device != null ? device.connect(params, this) : null;
        // No connection means the device stopped since the call screen opened.
        if (activeConnection == null && deviceCallback != null) {
            deviceCallback.onError(new IllegalStateException("Twilio device is not listening"));
        }
    }

    /**
     * A new token is stored: init the SDK if needed, then make or refresh the device.
     */
    public void onTokenUpdated() {
        initialize();
    }

    public boolean isUnavailable() {
        return device == null;
    }

    /**
     * The device's incoming intent carries the pending connection.
     */
    public boolean isIncomingCall(Intent intent) {
        Connection connection = intent.getParcelableExtra(Device.EXTRA_CONNECTION);
        return connection != null && connection.isIncoming();
    }

    /**
     * Takes a ringing call as the active one, so its hang-up by either side reaches the call screen.
     */
    public void setIncomingConnection(Connection connection) {
        activeConnection = connection;
        connection.setConnectionListener(this);
    }

    public void answer() {
        if (activeConnection != null) {
            activeConnection.accept();
        }
    }

    public void setCallbacks(DeviceCallback deviceCallback, ErrorCallback errorCallback, ResultCallback callback) {
        this.deviceCallback = deviceCallback;
        this.errorCallback = errorCallback;
        this.callback = callback;
    }

    public void setSpeakerphoneOn(boolean on) {
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(on);
    }

    public Connection getActiveConnection() {
        return activeConnection;
    }

    @Override
    public void onStartListening(Device device) {
        if (errorCallback != null) {
            errorCallback.onSuccess2();
        }
        // Never during a call: the call screen takes onReady for the end of the call.
        if (deviceCallback != null && activeConnection == null) {
            deviceCallback.onReady();
        }
    }

    @Override
    public void onStopListening(Device device) {
        // A stopped device is not used again; the next token makes a new one.
        if (device == this.device) {
            this.device = null;
        }
        if (deviceCallback != null) {
            deviceCallback.onCallStopped();
        }
    }

    @Override
    public void onStopListening(Device device, int errorCode, String errorMessage) {
        if (device == this.device) {
            this.device = null;
        }
        if (errorCallback != null) {
            errorCallback.onFailure2(new Exception(errorMessage));
        }
        handler.postDelayed(new ReconnectTask(this), RECONNECT_DELAY);
    }

    @Override
    public void onConnecting(Connection connection) {
        if (deviceCallback != null) {
            deviceCallback.onConnecting();
        }
    }

    @Override
    public void onConnected(Connection connection) {
        if (deviceCallback != null) {
            deviceCallback.onConnected();
        }
    }

    /**
     * Ends the active call, whether the far end hung up (SDK) or this side (the call screen, which
     * may pass null). The call is cleared first, so a hang-up made from the callback comes back
     * here with no call and stops.
     */
    @Override
    public void onDisconnected(Connection connection) {
        if (connection != null && connection != activeConnection) {
            return;
        }
        Connection ended = activeConnection;
        activeConnection = null;
        if (ended == null) {
            return;
        }
        if (ended.getState() != Connection.State.DISCONNECTED) {
            // This side hangs up; the call screen is already ending the call.
            ended.disconnect();
        } else if (deviceCallback != null) {
            deviceCallback.onDisconnected2();
        }
    }

    @Override
    public void onDisconnected(Connection connection, int errorCode, String errorMessage) {
        if (connection != activeConnection) {
            return;
        }
        activeConnection = null;
        if (deviceCallback != null) {
            deviceCallback.onError(new Exception(errorMessage));
        }
    }
}
