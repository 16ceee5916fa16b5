/*
 * Service that joins the shared bus when created and stops itself when a ServiceStopEvent is
 * posted; onBind returns null, so it can be started but not bound.
 */
package com.landavex.heehaw.bus;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.squareup.otto.Subscribe;

public class ErrorSubscriber extends Service {
    private static final String TAG = ErrorSubscriber.class.getSimpleName();


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BusProvider.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void killService(ServiceStopEvent event) {
        stopSelf();
    }


}
