package com.landavex.heehaw.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.CallActivity;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.UserWithNumber;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import standin.BackendServer;

/** J20-J25: contacts, add/edit, import, detail, picker, invite. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private BackendServer backend;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        user = UserWithNumber.add(backend);
    }

    /** A contact in the user's agenda on the server. */
    static JsonObject serverContact(JsonObject user, String name, String... numbers) {
        JsonObject contact = new JsonObject();
        contact.addProperty("token", UUID.randomUUID().toString());
        contact.addProperty("name", name);
        contact.addProperty("favourite", false);
        JsonArray subs = new JsonArray();
        for (String number : numbers) {
            JsonObject sub = new JsonObject();
            sub.addProperty("token", UUID.randomUUID().toString());
            sub.addProperty("name", "Mobile");
            sub.addProperty("phone_number", number);
            subs.add(sub);
        }
        contact.add("sub_contacts", subs);
        user.getAsJsonArray("contacts").add(contact);
        return contact;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.view_swipe_contact_item_textview_name)).getText().toString();
    }

    /** Picks the first number in the shown number dialog; returns the activity that was started. */
    private static Intent pickNumber(NavigationManagerActivity main) {
        ListView numbers = (ListView) AppRun.dialog().findViewById(R.id.dialog_list_listview);
        numbers.performItemClick(numbers.getAdapter().getView(0, null, numbers), 0, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void j20ListWithHeadersSearchAndRowActions() throws Exception {
        serverContact(user, "Carl", "+14155550177");
        JsonObject bob = serverContact(user, "Bob", "+14155550199");
        serverContact(user, "Bea", "+14155550188");
        NavigationManagerActivity main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main, R.string.menu_contacts);

        ListView list = (ListView) main.findViewById(R.id.fragment_contactts_swipelistview);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bea", name(list, 0));
        TextView header = (TextView) row(list, 0).findViewById(R.id.view_swipe_contact_item_header);
        assertEquals("B", header.getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.view_swipe_contact_item_header).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.view_swipe_contact_item_header).getVisibility());

        // Search by name.
        main.actionBar.findViewById(R.id.view_action_bar_right_imageview_secondoption).performClick();
        ((EditText) main.actionBar.findViewById(R.id.view_action_bar_search)).setText("car");
        ListAdapter shown = list.getAdapter();
        assertEquals(1, shown.getCount());
        assertEquals("Carl", name(list, 0));
        ((EditText) main.actionBar.findViewById(R.id.view_action_bar_search)).setText("");
        assertEquals("Bob", name(list, 1));

        // Star: the server keeps Bob as a favourite.
        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_favourite).performClick();
        AppRun.waitFor("the favourite on the server", () -> bob.get("favourite").getAsBoolean());

        // Call: pick the number, the call screen opens from the user's number.
        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_call).performClick();
        Intent call = pickNumber(main);
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+14155550199", call.getStringExtra("To"));
        assertEquals(UserWithNumber.NUMBER, call.getStringExtra("From"));

        // Message: the history with that number opens.
        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_mail).performClick();
        Intent history = pickNumber(main);
        assertEquals(HistoryDetailActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token").getAsString(),
                history.getStringExtra("keyBundlePhoneToken"));

        // Chat: Bob has no chat id, so no chat icon.
        assertTrue(row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_chat).getVisibility() != View.VISIBLE);
        System.out.println(AppRun.screen(main));
    }
}
