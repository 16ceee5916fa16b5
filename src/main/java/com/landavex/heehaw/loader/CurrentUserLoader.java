/*
 * Fetches the current user's details from ApiClient on a background thread and caches the result
 * for redelivery. The user is passed through setUser with the same start, stop and reset handling
 * as the other loaders in this package.
 */
package com.landavex.heehaw.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.User;

public class CurrentUserLoader extends AsyncTaskLoader<User> {
    private static final String TAG = CurrentUserLoader.class.getSimpleName();
    private User user;

    public void deliverResult(User user) {
        setUser(user);
    }

    public User loadInBackground() {
        return fetchUser();
    }

    public void onCanceled(User user) {
        cancelUser(user);
    }

    public CurrentUserLoader(Context context) {
        super(context);
    }

    /**
     * Any exception leaves user null, so a failed request makes the loader deliver null.
     */
    public User fetchUser() {
        User user = null;
        try {
            user = ApiClient.getInstance(getContext()).getUserDetailsSync();
        } catch (Exception e) {
            if (user != null) {
                user.setFreeTrialAvailable(false);
            }
        }
        return user;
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
     * A cached user is delivered at once, and the server is fetched again only when nothing is
     * cached or the content has changed.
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
        // Cancels any running fetch before clearing the cached user.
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
