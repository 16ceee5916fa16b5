/*
 * Test helpers that seed the backend with a signed-in user holding a phone number and then drive
 * the app's screens under Robolectric. add writes the user to the backend and the default shared
 * preferences; mainScreen then runs the splash and opens the main activity from the intent the
 * splash starts, waiting until the selected number and the stored agenda exist. open, back and
 * close step between activities in device order: open pauses the caller, and back delivers the
 * result before close tears the opened activity down and resumes the caller. PhoneBook, registered
 * by phoneBook, answers contacts-provider queries from a fixed two-row table.
 */
package com.landavex.heehaw.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.fragments.menu.MenuLeftFragment;
import com.landavex.hmp.release.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import standin.BackendServer;

/** Test helper: a validated user "ana" with the number +14155550101 (and its package's credit), signed in. */
public final class UserWithNumber {

    /**
     * The number add gives the user; j40 in WalletTest expects it as the first number row of the
     * wallet.
     */
    public static final String NUMBER = "+14155550101";

    private UserWithNumber() {
    }

    public static JsonObject add(BackendServer backend) {
        JsonObject user = backend.addUser("ana", "ana@example.com", "secret1");
        user.addProperty("validation_status", 3);
        backend.store.giveNumber("ana", NUMBER, "prd-us-30");
        // commit, not apply, writes synchronously, so the username and the token the backend
        // issued are stored before any activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", "ana")
                .putString("authToken", user.get("authentication_token").getAsString()).commit();
        // Returned so tests can change the user's record afterwards, as WalletTest does with the
        // wallet and ChatTest with the contacts and push fields.
        return user;
    }

    /** A contact in the user's agenda on the server. */
    public static JsonObject contact(JsonObject user, String name, String... numbers) {
        // Each contact and each sub-contact gets a fresh random token, so two calls with the same
        // name still add distinct entries.
        JsonObject contact = new JsonObject();
        contact.addProperty("token", UUID.randomUUID().toString());
        contact.addProperty("name", name);
        contact.addProperty("favourite", false);
        JsonArray subs = new JsonArray();
        // One sub-contact labelled Mobile per number; with no numbers the contact gets an empty
        // sub_contacts array.
        for (String number : numbers) {
            JsonObject sub = new JsonObject();
            sub.addProperty("token", UUID.randomUUID().toString());
            sub.addProperty("name", "Mobile");
            sub.addProperty("phone_number", number);
            subs.add(sub);
        }
        contact.add("sub_contacts", subs);
        // The user must already hold a contacts array, or getAsJsonArray yields null here; the
        // contact is appended, so calling twice adds two.
        user.getAsJsonArray("contacts").add(contact);
        return contact;
    }

    /** Serves the device's phone book (PhoneBook) under the contacts provider's authority. */
    public static void phoneBook() {
        // Registered under ContactsContract.AUTHORITY, so queries the app sends to the contacts
        // provider reach PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** The device's phone book: phone rows (data id, display name, number), as the contacts provider serves them. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Ids are kept as strings because query compares them with selection arguments and URI
         * path segments.
         */
        static final String[][] ROWS = {{"5", "Eve Adams", "+14155550155"}, {"6", "Bob", "+14155550199"}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The projection, selection text and sort order are ignored: callers always get these
            // four columns, and every row reports HAS_PHONE_NUMBER as "1".
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.HAS_PHONE_NUMBER});
            // For Phone.CONTENT_URI the id is the first selection argument; for any other URI it
            // is the last path segment. Example: Phone.CONTENT_URI with args {"6"} gives the row
            // with id 6; Phone.CONTENT_URI with "/5" appended gives id 5's row; Phone.CONTENT_URI
            // with null args gives both rows; a URI ending in a non-id segment such as "phones"
            // matches none.
            String id = uri.equals(Phone.CONTENT_URI) ? (args == null ? null : args[0]) : uri.getLastPathSegment();
            for (String[] row : ROWS) {
                if (id == null || id.equals(row[0])) {
                    cursor.addRow(new Object[] {row[0], row[1], row[2], "1"});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is typed as a single phone item, whatever it names.
            return Phone.CONTENT_ITEM_TYPE;
        }

        /**
         * The phone book is read-only: insert stores nothing and returns null, and delete and
         * update report zero rows changed.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The main screen as the splash opens it for a validated user, with the agenda loaded by the right drawer. */
    public static ActivityController<NavigationManagerActivity> mainScreen() throws Exception {
        // setup() takes the splash through create, start and resume; it is then left to finish on
        // its own.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitFor("the splash to finish", splash::isFinishing);
        // The main activity is built from the very intent the splash started, so whatever the
        // splash put in it reaches the main screen as on a device.
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<NavigationManagerActivity> main = Robolectric.buildActivity(NavigationManagerActivity.class, next).setup();
        // Both conditions are needed: a selected phone number shows the user has loaded, and the
        // keyPreferencesContacts preference shows the right drawer has stored the agenda.
        AppRun.waitFor("the user and the agenda", () -> HeeHaw.getDataStore().getSelectedPhoneNumber(main.get()) != null
                && PreferenceManager.getDefaultSharedPreferences(main.get()).contains("keyPreferencesContacts"));
        return main;
    }

    /** Opens the activity the caller just started, the caller paused beneath it as on a device. */
    public static <T extends Activity> ActivityController<T> open(ActivityController<? extends Activity> caller, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be opened only once.
        Intent intent = shadowOf(caller.get()).getNextStartedActivity();
        // A missing or different activity fails the test with the intent in the message, for
        // example "started null".
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent);
        }
        // The caller is paused before the new activity is set up, matching the order on a device.
        caller.pause();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Waits until the opened activity finishes, hands its result back to the caller and resumes the caller. */
    public static void back(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> opened)
            throws Exception {
        AppRun.waitFor(opened.get().getClass().getSimpleName() + " to finish", opened.get()::isFinishing);
        // The opened activity's own start intent goes back as the request, with the result code
        // and data it set before finishing, so the caller's result handling runs with them.
        shadowOf(caller.get()).receiveResult(opened.get().getIntent(), shadowOf(opened.get()).getResultCode(),
                shadowOf(opened.get()).getResultIntent());
        close(caller, opened);
    }

    /** Waits until the opened activity (started for no result) finishes, and resumes the caller. */
    public static void close(ActivityController<? extends Activity> caller, ActivityController<? extends Activity> opened)
            throws Exception {
        AppRun.waitFor(opened.get().getClass().getSimpleName() + " to finish", opened.get()::isFinishing);
        // The finished activity is paused, stopped and destroyed before the caller resumes, the
        // same sequence as when it leaves the stack.
        opened.pause().stop().destroy();
        caller.resume();
    }

    /** Clicks the left menu's item with this label. */
    public static void openMenu(NavigationManagerActivity main, int labelId) throws Exception {
        ListView menu = (ListView) main.findViewById(R.id.fragment_menu_left_listview);
        // Linear search of MENU_ITEMS for the label; a label not in the menu runs past the end and
        // throws ArrayIndexOutOfBoundsException.
        int position = 0;
        while (MenuLeftFragment.MENU_ITEMS[position].getTextId() != labelId) {
            position++;
        }
        // The row view is built by the adapter rather than taken from a laid-out list, and the
        // position doubles as the item id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        // The lambda runs the fragment transaction the click queued and reports true, so the wait
        // ends once it has been run.
        AppRun.waitFor("the fragment", () -> { main.getFragmentManager().executePendingTransactions(); return true; });
    }
}
