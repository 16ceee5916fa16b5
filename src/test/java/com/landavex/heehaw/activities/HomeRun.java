package com.landavex.heehaw.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landavex.heehaw.AppRun;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.BackendServer;

/** Test helper for the main screen's jobs: a signed-in user with numbers, credit and history. */
final class HomeRun {

    static final String NUMBER = "+14155550101";
    static final String SECOND = "+12125550111";
    static final String FRIEND = "+14155550177";
    static final String STRANGER = "+14155550188";

    private HomeRun() {
    }

    /**
     * User "ana", validated, with a 30-day US number (and its credit), signed in as login leaves the app:
     * tutorials done, and the Play exchange rate of an earlier start stored (so billing stays out).
     */
    static JsonObject user(BackendServer backend) {
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", 3);
        backend.store.giveNumber("ana", NUMBER, "prd-us-30");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "ana")
                .putString("authToken", user.get("authentication_token").getAsString())
                .putBoolean("tutorialDone", true).putBoolean("tutorialChatActivationDone", true)
                .putBoolean("tutorialChatListDone", true)
                .putFloat("exchangeRateSimulated", 1f).putString("deviceCurrencySymbol", "$").commit();
        return user;
    }

    /** A contact with one number in the user's agenda on the server, as the agenda's POST saves it. */
    static JsonObject contact(JsonObject user, String name, String phone, boolean favourite) {
        JsonObject contact = new JsonObject();
        contact.addProperty("token", "ct-" + name);
        contact.addProperty("name", name);
        contact.addProperty("favourite", favourite);
        JsonObject sub = new JsonObject();
        sub.addProperty("phone_number", phone);
        sub.addProperty("token", "sc-" + name);
        JsonArray subs = new JsonArray();
        subs.add(sub);
        contact.add("sub_contacts", subs);
        user.getAsJsonArray("contacts").add(contact);
        return contact;
    }

    /** The rows of the number's history on the server, read as the app reads them. */
    static int serverRows(JsonObject user, String numberToken) {
        try {
            HttpURLConnection get = (HttpURLConnection) new URL(BackendServer.URL + "/user/phone_numbers/" + numberToken
                    + "/histories").openConnection();
            get.setRequestProperty("X-HH-API-USERNAME", user.get("username").getAsString());
            get.setRequestProperty("X-HH-API-USER-AUTHENTICATION-TOKEN", user.get("authentication_token").getAsString());
            try (InputStream in = get.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray().size();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String token(JsonObject user, int index) {
        return user.getAsJsonArray("phone_numbers").get(index).getAsJsonObject().get("token").getAsString();
    }

    /** From the launcher to the main screen, as the splash starts it. */
    static ActivityController<NavigationManagerActivity> mainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(NavigationManagerActivity.class, next).setup();
    }

    /** Waits until the list shows count rows. */
    static ListView rows(Activity activity, int listId, int count) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(listId);
        AppRun.waitFor(count + " rows", () -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
        return list;
    }

    /** The row's view as the list shows it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
