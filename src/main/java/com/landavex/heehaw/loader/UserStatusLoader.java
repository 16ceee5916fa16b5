/*
 * Loads the user's validation status on a background thread. As a side effect it starts the push
 * SDK build, whose callback saves the push token and may log into chat. The status comes from the
 * server's user, overridden by fixed codes when there is a server message or a failure, and is
 * cached for redelivery like the other loaders. PelvoniaBuildCallback and ChatLoginCallback assign
 * the shared preferences field and write to it.
 */
package com.landavex.heehaw.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.PelvoniaAppBuilder;

import retrofit.RetrofitError;

public class UserStatusLoader extends AsyncTaskLoader<Integer> {
    private Integer status;
    /**
     * Package-private so the SDK callbacks can assign it; it stays null until one of them runs.
     */
    SharedPreferences preferences;

    public void deliverResult(Integer integer) {
        setStatus(integer);
    }

    public Integer loadInBackground() {
        return fetchStatus();
    }

    public void onCanceled(Integer integer) {
        cancelStatus(integer);
    }

    public UserStatusLoader(Context context) {
        super(context);
    }

    public Integer fetchStatus() {
        // 10 is kept when the server returns no user.
        Integer validationStatus = Integer.valueOf(10);
        try {
            User user = ApiClient.getInstance(getContext()).getUserDetailsSync();
            if (user != null) {
                validationStatus = user.getValidationStatus();
                // A non-empty server message replaces whatever status the user had with 11.
                if (!TextUtils.isEmpty(user.getMessage())) {
                    validationStatus = Integer.valueOf(11);
                }
                // Only status 3 clears the data store and saves this user. This check runs after
                // the message override, so a user with a message is never saved here.
                if (validationStatus.intValue() == 3) {
                    HeeHaw.getDataStore().clear();
                    HeeHaw.getDataStore().saveUser(getContext(), user);
                }
            }
        } catch (Exception e) {
            // A network RetrofitError gives 12, and any other exception gives 10.
            if (e instanceof RetrofitError) {
                if (((RetrofitError) e).isNetworkError()) {
                    validationStatus = Integer.valueOf(12);
                } else {
                    validationStatus = Integer.valueOf(10);
                }
            } else {
                validationStatus = Integer.valueOf(10);
            }
            Log.d("UserLoader", "Exception when calling UserLoaderForSplashActivity => " + e);
        }
        // Runs after the status is decided, whether the request succeeded or failed, on the
        // loader's background thread.
        initPelvonia();
        Log.d("UserLoader", "Status of user after calling UserLoaderForSplashActivity => " + validationStatus);
        return validationStatus;
    }

    public void setStatus(Integer status) {
        // After a reset the new status is released and not stored. A different previous status is
        // released only after the new one is delivered.
        if (isReset()) {
            releaseStatus(status);
            return;
        }
        Integer oldStatus = this.status;
        this.status = status;
        if (isStarted()) {
            super.deliverResult(status);
        }
        if (oldStatus != null && oldStatus != status) {
            releaseStatus(oldStatus);
        }
    }

    protected void onStartLoading() {
        // A cached status is delivered at once, and a new fetch runs only when nothing is cached
        // or the content has changed.
        if (this.status != null) {
            setStatus(this.status);
        }
        if (takeContentChanged() || this.status == null) {
            forceLoad();
        }
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    protected void onReset() {
        // Cancels any running fetch before clearing the cached status.
        onStopLoading();
        if (this.status != null) {
            releaseStatus(this.status);
            this.status = null;
        }
    }

    public void cancelStatus(Integer status) {
        super.onCanceled(status);
        releaseStatus(status);
    }

    private void releaseStatus(Integer integer) {
    }

    /**
     * The build result arrives through PelvoniaBuildCallback, which stores the push token and may
     * log into chat.
     */
    private void initPelvonia() {
        new PelvoniaAppBuilder(getContext()).setAppSecret(getContext().getString(R.string.push_secret)).setAppId(getContext().getString(R.string.push_appid)).setGcmSenderId(getContext().getString(R.string.push_sender_id)).build(new PelvoniaBuildCallback(this));
    }

    /**
     * PelvoniaBuildCallback passes the user's push token as the password, and ChatLoginCallback
     * handles the login result.
     */
    final void loginChat(String jid, String password, String username) {
        PelvoniaApp.with(getContext()).getChatRegister().logIn(jid, password, username, new ChatLoginCallback(this, jid, username));
    }
}
