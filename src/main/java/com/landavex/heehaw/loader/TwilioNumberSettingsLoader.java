/*
 * Saves a phone number's settings to the server on a background thread. It then uploads a custom
 * voicemail greeting file when voicemail is enabled and the file exists. The user returned by the
 * server, or a placeholder User carrying the Retrofit error, is delivered through setUser's
 * caching.
 */
package com.landavex.heehaw.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.util.Log;

import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;

import java.io.File;

import retrofit.RetrofitError;
import retrofit.mime.TypedFile;

public class TwilioNumberSettingsLoader extends AsyncTaskLoader<User> {
    private static final String TAG = TwilioNumberSettingsLoader.class.getSimpleName();
    private TwilioPhoneNumber phoneNumber;
    private User user;

    public void deliverResult(User data) {
        setUser(data);
    }

    public User loadInBackground() {
        return saveNumberSettings();
    }

    public void onCanceled(User data) {
        cancelUser(data);
    }

    public TwilioNumberSettingsLoader(Context context, TwilioPhoneNumber number) {
        super(context);
        this.phoneNumber = number;
    }

    public User saveNumberSettings() {
        Log.d(TAG, "Calling Put NumberSettings " + this.phoneNumber.toString());
        Log.d(TAG, "Number settings " + this.phoneNumber.getNumberSettings().toString());
        // Read once, so the same value drives both the settings call and the greeting upload.
        boolean isVoiceMailEnabled = this.phoneNumber.getNumberSettings().getVoiceMailEnabled();
        User mappedUser = null;
        try {
            mappedUser = ApiClient.getInstance(getContext()).putNumberSettingsSync2(this.phoneNumber.getToken(), this.phoneNumber.getNumberSettings().getName(), isVoiceMailEnabled, this.phoneNumber.getNumberSettings().getCallForwardingNumber());
            mappedUser.setError(null);
        } catch (RetrofitError error) {
            mappedUser = new User();
            mappedUser.setError(error);
        }
        // The greeting is read from temp_server.wav in the app's files directory, and whether that
        // file exists decides if an upload happens.
        File fileLocalCustomVoiceMailGreetingAudioFile = new File(getContext().getFilesDir(), "temp_server.wav");
        if (isVoiceMailEnabled && fileLocalCustomVoiceMailGreetingAudioFile.exists()) {
            // The personalised-voicemail event is recorded only when an upload follows.
            AnalyticsTracker.getInstance(getContext()).trackVoicemailPersonalised();
            Log.d(TAG, "Uploading VoiceMail greeting audio file to server");
            // Runs even when the settings call above failed.
            ApiClient.getInstance(getContext()).putVoiceMailSettings(this.phoneNumber.getToken(), new TypedFile("audio/wav", fileLocalCustomVoiceMailGreetingAudioFile));
        }
        Log.d(TAG, "Finished Uploading custom VoiceMail audio file to server");
        return mappedUser;
    }

    public void setUser(User user) {
        // After a reset the new user is released and not stored. A different previous user is
        // released only after the new one is delivered.
        if (isReset()) {
            releaseUser(user);
            return;
        }
        User oldUser = this.user;
        this.user = user;
        if (isStarted()) {
            super.deliverResult(user);
        }
        if (oldUser != null && oldUser != user) {
            releaseUser(oldUser);
        }
    }

    /**
     * A cached result is delivered at once. The save runs again only when nothing is cached or the
     * content has changed.
     */
    protected void onStartLoading() {
        if (this.user != null) {
            setUser(this.user);
        }
        if (takeContentChanged() || this.user == null) {
            forceLoad();
        }
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    protected void onReset() {
        // Cancels any running save before clearing the cached user.
        onStopLoading();
        if (this.user != null) {
            releaseUser(this.user);
            this.user = null;
        }
    }

    public void cancelUser(User user) {
        super.onCanceled(user);
        releaseUser(user);
    }

    private void releaseUser(User user) {
    }
}
