/*
 * Runs the screen for one voice call through TwilioManager, covering outgoing calls, which wait
 * for an authorization reply on the event bus before connecting, and incoming calls, which ring
 * until handled. onCreate stops at once when the manager is unavailable; otherwise it binds views,
 * starts a LoadingTask and sends InCallService a start action, and onResume registers the bus and
 * proximity sensor and reads the call direction from the intent. Bus events and manager callbacks
 * update the UI, and failure, readiness, disconnection and stop callbacks all lead to endCall,
 * which notifies the manager and the service, records analytics and posts UI teardown. Proximity
 * readings switch a screen-off wake lock on and off, and ringing or vibration started for an
 * incoming number runs until stopRinging.
 */
package com.landavex.heehaw.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.Confirmation;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.services.InCallService;
import com.landavex.heehaw.twilio.DeviceCallback;
import com.landavex.heehaw.twilio.ErrorCallback;
import com.landavex.heehaw.twilio.ResultCallback;
import com.landavex.heehaw.twilio.TwilioManager;
import com.landavex.heehaw.twilio.api.TwilioApiClient;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;
import com.twilio.client.Connection;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity that handles call management
 */
public class CallActivity extends Activity implements SensorEventListener,
        CompoundButton.OnCheckedChangeListener,
        DeviceCallback, ErrorCallback, ResultCallback {
    static final String TAG = CallActivity.class.getSimpleName();

    /**
     * Shared by every instance and used to run ShowMessageRunnable and EndCallRunnable work on the
     * handler's thread, so callbacks arriving elsewhere can reach the views.
     */
    final private static Handler uiHandler = new Handler();
    TwilioManager twilioManager;
    TextView errorText;
    // Views
    private View hangButton;
    // Package-visible so the helper listeners can reach it
    View answerButton;
    TextView callingView;
    TextView contactNumberView;
    TextView contactNameView;
    private Switch speakerSwitch;
    // AudioManager for incoming calls
    AudioManager audioManager;
    // Sensor for incoming calls
    private SensorManager sensorManager;
    private Sensor proximitySensor;
    // WakeLock
    private PowerManager.WakeLock wakeLock;
    // Ringtone for incoming call
    private Ringtone ringtone;
    // Settings for incoming call
    private SharedPreferences preferences;
    private PowerManager powerManager;
    // Vibrator for incoming call
    private Vibrator vibrator;
    /**
     * Set by endCall and checked by authorizationReceived, so a confirmation that arrives after
     * the call has ended neither shows a message nor connects.
     */
    private boolean callEnded;

    /**
     * Set on each onResume from the intent; endCall reads it to choose between the incoming and
     * outgoing analytics events.
     */
    boolean incoming;
    LoadingTask loadTask;

    String contactName;
    /**
     * Together with toNumber and fromNumber this becomes a connect parameter in connectCall;
     * toNumber and fromNumber also feed the same-country check in the analytics calls.
     */
    String callSid;
    String toNumber;
    String fromNumber;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        twilioManager = TwilioManager.getInstance(getApplicationContext());
        // When the manager is unavailable, the field is nulled and the activity finishes; a finish
        // inside onCreate skips onStart and onResume, and the null makes onDestroy skip the
        // callback removal.
        if(twilioManager.isUnavailable()) {
            twilioManager = null;
            finish();
        }
        else {
            setContentView(R.layout.activity_call);
            getActionBar().hide();

            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
            powerManager = (PowerManager) getSystemService(POWER_SERVICE);

            preferences = PreferenceManager.getDefaultSharedPreferences(CallActivity.this);
            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);


            // Views must be bound before onResume, which shows the answer button, and before bus
            // events write caller details into the text views.
            bindViews();

            // try to get all the intent information
            loadTask = new LoadingTask(CallActivity.this);
            loadTask.execute();
            // Sends InCallService the start action; endCall later sends the matching end action
            // and incomingPhoneNumber a modify action with the caller name.
            startCallService();
        }
    }

    private void startCallService() {
        Intent service = new Intent("startCallAction");
        service.setClass(this, InCallService.class);
        startService(service);
    }

    // Initialize views
    private void bindViews() {
        contactNameView = (TextView) findViewById(R.id.fragment_in_call_contact_name);
        contactNumberView = (TextView) findViewById(R.id.fragment_in_call_contact_number);
        callingView = (TextView) findViewById(R.id.fragment_in_call_contact_calling);
        hangButton = findViewById(R.id.fragment_in_call_hang);
        answerButton = findViewById(R.id.fragment_in_call_answer);
        speakerSwitch = (Switch) findViewById(R.id.activity_call_speaker_btn);
        speakerSwitch.setOnCheckedChangeListener(this);

        hangButton.setOnClickListener(new HangUpClickListener(this));
        answerButton.setOnClickListener(new AnswerClickListener(this));

        errorText = (TextView) findViewById(R.id.fragment_in_call_error_txt);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register event bus
        BusProvider.getBus().register(this);
        // register a proximity sensor for incoming call
        sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
        // check incoming or outgoing call
        incoming = twilioManager.isIncomingCall(getIntent());
        // if incoming show the answer button
        if (incoming) {
            // The answer button is only made visible here and never hidden, so an outgoing call
            // shows whatever visibility the layout gives it.
            answerButton.setVisibility(View.VISIBLE);
        }
        wakeScreen();
    }

    private void wakeScreen() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        boolean isScreenOn = powerManager.isScreenOn();
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        boolean locked = keyguardManager.inKeyguardRestrictedInputMode();
        // The window flags are added only when the screen is off or the keyguard is showing, so a
        // call arriving on a locked device turns the screen on and shows over the lock screen.
        if (!isScreenOn || locked) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases any proximity lock before leaving, so a screen-off lock taken while the call
        // was visible does not stay held while the activity is paused.
        setProximityLock(true);
        sensorManager.unregisterListener(this);
        // Stop ringtone for incoming call
        stopRinging();
        // UnRegister event bus
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        if (twilioManager != null) {
            // Remove callbacks from the activity
            twilioManager.setCallbacks(null, null, null);
            twilioManager = null;
        }
    }

    /**
     * Handle switching speaker on / off
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Check if user has switched speaker
        if (compoundButton.getId() == R.id.activity_call_speaker_btn) {
            // Enabled speakerphone
            twilioManager.setSpeakerphoneOn(b);
        }
    }

    /**
     * Posts a message to be shown on the UI thread
     *
     * @param message message to show
     */
    private void showMessage(final String message) {
        // Goes through the handler so that callers on any thread can request a message; the
        // runnable receives this activity and the text.
        uiHandler.post(new ShowMessageRunnable(this, message));
    }

    private void showMessage(int resId) {
        showMessage(getString(resId));
    }

    /**
     * Perform authorization request
     */
    final void trackCallEvent(String from, String to) {
        TwilioApiClient client = TwilioApiClient.getInstance(this);
        client.requestConfirmation("call", from, to);
    }

    @Subscribe
    public void authorizationReceived(Confirmation confirm) {
        // The dismissal runs before the callEnded check, so a pending progress dialog is closed
        // even when the reply arrives after the call ended.
        DialogManager.dismissDialog();
        if (!callEnded) {
            // Check if user was authorized to make this call
            switch (confirm.isConfirmation()) {
                // Codes -1 and 0 both show the not-authorized message, and -1 also reports the
                // dialed number as invalid; only 1 connects, and any other value is ignored.
                case -1:
                    // Number is invalid / doesn't exist
                    showMessage(R.string.not_authorized);
                    ErrorHandler2.showMessage(this, getString(R.string.error_call_number_not_valid, toNumber));
                    break;
                case 0:
                    // User is not authorized
                    showMessage(R.string.not_authorized);
                    break;
                case 1:
                    // User is authorized to make this call
                    // Show message
                    showMessage(R.string.calling);
                    // Try to connect call
                    connectCall();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Handle API errors
     */
    @Subscribe
    public void onApiError(ErrorEvent event) {
        // Any ErrorEvent on the bus is treated as a failed call; the call itself is not ended
        // here.
        DialogManager.dismissDialog();
        showMessage(R.string.call_failed);
    }

    /**
     * Update caller info on UI when a remote phone is calling
     * and alert the user
     *
     * @param phoneNumber remote phone number
     */
    @Subscribe
    public void incomingPhoneNumber(TwilioPhoneNumber phoneNumber) {
        Log.d(TAG, "Receiving incoming call from " + phoneNumber.getPhoneNumber());
        contactName = AppUtils.findContactName(this, phoneNumber.getPhoneNumber());
        Log.d(TAG, "Contact name from incoming call " + contactName);
        String callerName;
        // When the number is not in the contacts, the number takes the name slot and the separate
        // number view is hidden, so it is not shown twice.
        if (contactName == null) {
            callerName = phoneNumber.getPhoneNumber();
            contactNameView.setText(phoneNumber.getPhoneNumber());
            contactNumberView.setVisibility(View.INVISIBLE);
        }
        else {
            callerName = contactName;
            contactNameView.setText(contactName);
            contactNumberView.setText(phoneNumber.getPhoneNumber());
        }
        // Start ringtone for incoming call
        startRinging();
        // The service gets the same caller label that is shown on screen, either the contact name
        // or the raw number.
        Intent service = new Intent("modifyCallAction");
        service.putExtra("contactNameParam", callerName);
        service.setClass(this, InCallService.class);
        startService(service);
    }

    @Override
    public void onSuccess() {
        // no - op
    }

    @Override
    public void onCancel() {
        // no - op
    }

    @Override
    public void onFailure(Exception exception) {
        // A failure result and, below, onReady both end the call without an error message through
        // hangUp.
        hangUp();
    }

    @Override
    public void onReady() {
        hangUp();
    }


    private void endCall(boolean showError) {
        // The active connection, or null when there is none, is passed to the manager's disconnect
        // handling, so the manager is notified even if no connection was made.
        Connection connection = TwilioManager.getInstance(getApplicationContext()).getActiveConnection();
        if(connection != null) {
            TwilioManager.getInstance(getApplicationContext()).onDisconnected(connection);
        }
        else {
            TwilioManager.getInstance(getApplicationContext()).onDisconnected(null);
        }
        Intent service = new Intent("endCallAction");
        service.setClass(this, InCallService.class);
        startService(service);

        // Set before the UI work is posted, so an authorization reply arriving afterwards is
        // ignored by authorizationReceived.
        callEnded = true;
        if (incoming) {
            AnalyticsTracker.getInstance(this).trackIncomingCallEnded(AppUtils.sameCountry(toNumber, fromNumber));
        }
        else {
            AnalyticsTracker.getInstance(this).trackCallEnded(AppUtils.sameCountry(toNumber, fromNumber));
        }
        // Marks the stored user as dirty after every ended call, incoming or outgoing.
        HeeHaw.getDataStore().getUser(this).setDirty(true);
        // The showError flag reaches EndCallRunnable; only onError passes true, every other end
        // path goes through hangUp with false.
        uiHandler.post(new EndCallRunnable(this, showError));
    }

    final void hangUp() {
        endCall(false);
    }

    @Override
    public void onConnected() {
        // empty method
    }

    @Override
    public void onConnecting() {
        // empty method
    }

    @Override
    public void onError(Exception error) {
        endCall(true);
    }

    @Override
    public void onDisconnected2() {
        hangUp();
    }

    @Override
    public void onCallStopped() {
        hangUp();
    }

    @Override
    public void onSuccess2() {
        // empty - no op
    }

    @Override
    public void onFailure2(Exception e){
        // no - op
    }

    public void connectCall() {
        Map<String, String> params = new HashMap<String, String>();
        Log.d(TAG, "TO: " + toNumber);
        Log.d(TAG, "FROM " + fromNumber);
        // The dialed number is sent twice, under To and HHTo, next to From and the sid, as the
        // parameter map the manager connects with.
        params.put("To", toNumber);
        params.put("HHTo", toNumber);
        params.put("From", fromNumber);
        params.put("sid", callSid);
        twilioManager.connect(params);
        AnalyticsTracker.getInstance(this).trackCallStarted(AppUtils.sameCountry(fromNumber, toNumber));
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // no - op
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Readings of 5 or more release the screen-off lock; below 5 acquire it.
        setProximityLock(event.values[0] >= 5.0f);
    }

    /**
     * Lock the screen while user is calling
     *
     * @param release true to release the wake lock, false to acquire it
     */
    private void setProximityLock(boolean release) {
        // A release only happens when a lock exists and is held; an acquire only creates a new
        // lock when none is held, so repeated low readings do not stack locks. For example
        // readings 0, 0, 8 acquire once and release once.
        if (release) {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        } else {
            // Fallback wake-lock level used when the reflective lookup below throws, since the
            // catch ignores every Throwable.
            int field = 32;
            try {
                Field f = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                field = f.getInt(null);
            } catch (Throwable ignored) {

            }
            if (wakeLock == null || !wakeLock.isHeld()) {
                wakeLock = powerManager.newWakeLock(field, "screenWakeLock");
                wakeLock.acquire();
            }
        }
    }

    /**
     * Vibrate to alert user to incoming call
     */
    private void startVibration() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        long[] pattern = {
                0,
                100,
                10000
        };
        // In the Vibrator pattern the entries alternate off and on times: 0 ms delay, 100 ms of
        // vibration, then 10000 ms of pause; repeat index 0 restarts the pattern from the start
        // until cancel is called.
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Ring to alert user to incoming call
     */
    private void startRinging() {
        // Vibrate-only wins over silent: with both preferences true the phone only vibrates, with
        // only silent true nothing plays, and with neither set the default ringtone plays and the
        // vibration starts as well.
        if (preferences.getBoolean("vibrateActivated", false)) {
            startVibration();
        } else if (!preferences.getBoolean("silentActivated", false)) {
            Uri ringtoneUrl = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            ringtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneUrl);
            ringtone.play();
            startVibration();
        }
    }

    /**
     * Stop the ringtone for incoming call
     * in case of hang up, answer or pause activity event
     */
    final void stopRinging() {
        // Both fields are null-checked, so this can be called from onPause or back even when no
        // ring or vibration was started.
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    /**
     * Stop the ringtone for incoming call
     * when leaving the activity with back
     */
    @Override
    public void onBackPressed() {
        // Ringing is also stopped in onPause, so this covers the time between the back press and
        // the pause.
        super.onBackPressed();
        stopRinging();
    }

}
