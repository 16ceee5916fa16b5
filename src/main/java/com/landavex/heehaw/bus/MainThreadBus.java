/*
 * Calls made on the main thread deliver at once; from any other thread the event is queued on the
 * main Looper inside a MainThreadPoster, whose run calls post again, now taking the direct branch.
 */
package com.landavex.heehaw.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/* Otto wrapper that posts events on the main thread */
public class MainThreadBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new MainThreadPoster(this, event));
        }
    }
}
