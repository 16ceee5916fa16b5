package com.landavex.heehaw.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.fragments.menu.MenuLeftFragment;
import com.landavex.hmp.release.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import standin.BackendServer;

/** Test helper: a validated user "ana" with the number +14155550101 (and its package's credit), signed in. */
public final class UserWithNumber {

    public static final String NUMBER = "+14155550101";

    private UserWithNumber() {
    }

    public static JsonObject add(BackendServer backend) {
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", 3);
        backend.store.giveNumber("ana", NUMBER, "prd-us-30");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "ana")
                .putString("authToken", user.get("authentication_token").getAsString()).commit();
        return user;
    }

    /** The main screen as the splash opens it for a validated user, with the agenda loaded by the right drawer. */
    public static NavigationManagerActivity mainScreen() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        NavigationManagerActivity main = Robolectric.buildActivity(NavigationManagerActivity.class, next).setup().get();
        AppRun.waitFor("the user and the agenda", () -> HeeHaw.getDataStore().getSelectedPhoneNumber(main) != null
                && PreferenceManager.getDefaultSharedPreferences(main).contains("keyPreferencesContacts"));
        return main;
    }

    /** Clicks the left menu's item with this label. */
    public static void openMenu(NavigationManagerActivity main, int labelId) throws Exception {
        ListView menu = (ListView) main.findViewById(R.id.fragment_menu_left_listview);
        int position = Arrays.asList(MenuLeftFragment.MENU_ITEMS).indexOf(
                Arrays.stream(MenuLeftFragment.MENU_ITEMS).filter(item -> item.getTextId() == labelId).findFirst().get());
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        AppRun.waitFor("the fragment", () -> { main.getFragmentManager().executePendingTransactions(); return true; });
    }
}
