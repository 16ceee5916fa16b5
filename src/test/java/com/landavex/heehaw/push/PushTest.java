/*
 * Checks the push SDK at the app's start and the backend's pushes. The first test starts the
 * splash screen while the push platform is down, sees no token stored, then starts a second splash
 * after the platform resumes and checks the stored token, the device record the platform keeps
 * under it and the chat URL saved in the SDK's preferences. The second test adds the device to the
 * user's record, makes the backend send an SMS push, a number-expiry push and a refresh push, and
 * for each runs deliver and checks the notification or service that follows. deliver, shown and
 * open carry each push from the queue to a notification and from there to its screen.
 */
package com.landavex.heehaw.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.SplashActivity;
import com.landavex.heehaw.activities.UserWithNumber;
import com.landavex.heehaw.activities.pushChat.ChatTest;
import com.landavex.heehaw.fragments.SettingsFragment;
import com.landavex.heehaw.services.PurchaseCheckerService;
import com.landavex.hmp.release.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.ChatServer;
import standin.GcmPusher;
import standin.PushPlatformServer;

/** J45, J53: the push SDK at the app's start, and the backend's pushes. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The push token is stored here under prefsPushToken.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void j45TheSdkRegistersTheDeviceAtStartAndAgainOnceThePlatformAnswers() throws Exception {
        AppRun.fresh();
        PushPlatformServer platform = PushPlatformServer.get();
        // Stopped so the first registration attempt fails.
        platform.stop();
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The splash actions showing mark the end of start-up, so a missing token then means
            // that attempt stored nothing.
            AppRun.waitFor("the actions", () -> splash.findViewById(R.id.activity_splash_actions).isShown());
            assertFalse(prefs.contains("prefsPushToken"));
        } finally {
            // Resumed in finally so a failed wait does not leave the platform stopped.
            platform.resume();
        }
        // A second start registers again, now with the platform answering.
        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.waitFor("the push token", () -> prefs.contains("prefsPushToken"));
        // The platform keeps devices under the stored push token.
        JsonObject device = platform.devices.get(prefs.getString("prefsPushToken", null));
        // The record must hold the registration id GoogleCloudMessaging gives for the app's sender
        // id.
        assertEquals(GoogleCloudMessaging.getInstance(app).register(app.getString(R.string.push_sender_id)),
                device.get("device_push_token").getAsString());
        // the app's information: where the chat server is
        assertEquals(ChatServer.URL, app.getSharedPreferences("pelvoNiaChatPreferencesSDK", 0).getString("keyChatUrl", null));
    }

    /** Hands the device's queued pushes to the app as GCM does, and runs the push service it starts. */
    private void deliver() throws Exception {
        // Exactly one push must be queued each time. Idling the main looper lets the delivered
        // push start the intent service, which is built from its start intent and run on this
        // thread with handleIntent.
        assertEquals(1, GcmPusher.deliverQueued(app));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildIntentService(PushGCMEventIntentService.class, ChatTest.started(PushGCMEventIntentService.class)).create().handleIntent();
    }

    /**
     * Waits for exactly one active notification whose id 1 holds this text; every push in j53 is
     * read at id 1.
     */
    private Notification shown(String text) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppRun.waitFor("the notification", () -> manager.getActiveNotifications().length == 1
                && text.equals(shadowOf(shadowOf(manager).getNotification(1)).getContentText().toString()));
        return shadowOf(manager).getNotification(1);
    }

    /**
     * The notification's tap must lead to this screen type, which is then built from the same
     * intent.
     */
    private static <T extends Activity> T open(Notification notification, Class<T> type) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void j53BackendPushesNotifyAndOpenTheirScreens() throws Exception {
        BackendServer backend = AppRun.fresh();
        JsonObject ana = UserWithNumber.add(backend);
        UserWithNumber.mainScreen();
        // The token must exist before it can be listed as a device.
        AppRun.waitFor("the push token", () -> prefs.contains("prefsPushToken"));
        // the device as the app registered it on the backend at sign-in
        JsonObject device = new JsonObject();
        // Listing the token on ana's devices makes the backend's pushes reach this device.
        device.addProperty("device_id", prefs.getString("prefsPushToken", null));
        ana.getAsJsonArray("devices").add(device);
        // The token of ana's first number, used by the backend calls below.
        String number = ana.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token").getAsString();

        backend.numbers.receiveSms("ana", number, "+14155550199", "see you at 8");
        deliver();
        Notification sms = shown("see you at 8");
        // The title is the sender's number, the text the message.
        assertEquals("+14155550199", shadowOf(sms).getContentTitle().toString());
        HistoryDetailActivity history = open(sms, HistoryDetailActivity.class);
        AppRun.waitFor("the history", () -> AppRun.screen(history).contains("see you at 8"));

        // An expiry 3 days away yields the "expires in 3 days" text below, and tapping opens the
        // main screen.
        backend.store.expireNumber("ana", number, 3);
        deliver();
        NavigationManagerActivity main = open(shown("Your number " + UserWithNumber.NUMBER + " expires in 3 days"), NavigationManagerActivity.class);
        // Runs pending fragment work so the fragment the intent asks for is in place before it is
        // looked up.
        main.getFragmentManager().executePendingTransactions();
        assertTrue(main.getFragmentManager().findFragmentByTag("TheFragment") instanceof SettingsFragment);

        JsonObject refresh = new JsonObject();
        refresh.addProperty("type", "refresh");
        // Sent straight through the platform to this device, with no backend action.
        PushPlatformServer.get().pushToDevices(device.get("device_id").getAsString(), refresh);
        deliver();
        // A refresh push makes the app reload the user, seen as PurchaseCheckerService being
        // started.
        AppRun.waitFor("the user reloaded", () -> ChatTest.started(PurchaseCheckerService.class) != null);
    }
}
