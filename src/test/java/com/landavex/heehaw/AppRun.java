package com.landavex.heehaw;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavex.heehaw.bus.BusProvider;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.BackendServer;
import standin.PushPlatformServer;

/**
 * Test helper: runs the app under Robolectric against the stand-in servers, as the start command does.
 */
public final class AppRun {

    /** Singletons that outlive a Robolectric test in the shared sandbox; each is made anew by the app. */
    private static final String[][] STATICS = {
            {"com.landavex.heehaw.api.ApiClient", "instance"},
            {"com.landavex.heehaw.api.YahooApiClient", "instance"},
            {"com.landavex.heehaw.twilio.api.TwilioApiClient", "instance"},
            {"com.landavex.heehaw.twilio.TwilioManager", "instance", "initialized", "initializing"},
            {"com.landavex.heehaw.helpers.PreferencesManager", "instance", "context"},
            {"com.landavex.heehaw.i.NotificationHelper", "instance"},
            {"com.landavex.heehaw.h.AnalyticsTracker", "instance", "appContext"},
            {"com.landavex.heehaw.storage.PurchaseErrorStore", "instance"},
            {"com.landavex.heehaw.push.ChatNotifier", "instance"},
            {"com.landavex.heehaw.activities.SecuredActivity", "prefs"},
            {"com.landavex.heehaw.dialogs.DialogManager", "currentDialog"},
            {"com.landavex.heehaw.views.InfoPanView", "wallet"},
            {"com.pelvonia.sdk.PelvoniaApp", "instance"},
            {"com.pelvonia.sdk.DataCollectorManager", "instance"},
            {"com.twilio.client.Twilio", "context"},
            {"com.google.analytics.tracking.android.EasyTracker", "instance"},
    };

    private AppRun() {
    }

    /** Starts the stand-ins once, empties the backend, and forgets the app's singletons and bus subscribers. */
    public static BackendServer fresh() throws Exception {
        BackendServer backend = BackendServer.start();
        backend.reset();
        PushPlatformServer.start().reset();
        for (String[] entry : STATICS) {
            Class<?> type = Class.forName(entry[0]);
            for (int i = 1; i < entry.length; i++) {
                Field field = type.getDeclaredField(entry[i]);
                field.setAccessible(true);
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
        for (String maps : new String[]{"handlersByType", "producersByType"}) {
            Field field = com.squareup.otto.Bus.class.getDeclaredField(maps);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BusProvider.getBus())).clear();
        }
        return backend;
    }

    /**
     * Runs the main looper, its clock 50 ms a step so animations and delayed posts go on, letting background
     * work (loaders, REST calls) finish, until the condition holds.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static boolean showing(Dialog dialog) {
        return dialog != null && dialog.isShowing();
    }

    /** What a person sees: the activity's name and the texts of its shown views, then any dialog's. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        texts(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog();
        if (showing(dialog)) {
            out.append("dialog:\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
