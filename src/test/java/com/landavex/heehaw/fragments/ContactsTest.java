/*
 * Exercises the contact features through the app's real activities, each test starting from a
 * fresh backend that holds one user with a phone number. Tests seed contacts on the server's user
 * object, open the contacts menu, act on list rows, list dialogs and action-bar buttons, and then
 * check both the views and the server's JSON. Helpers find the list, build row views through the
 * adapter, read a row's name, pick an item in the dialog now showing, click action-bar buttons and
 * type into the phone rows of the add form. A screen started by a click is opened with
 * UserWithNumber.open and closed back onto its parent with UserWithNumber.back, so those calls
 * follow the order of the screen stack.
 */
package com.landavex.heehaw.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.AddOrEditContactActivity;
import com.landavex.heehaw.activities.CallActivity;
import com.landavex.heehaw.activities.ContactDetailActivity;
import com.landavex.heehaw.activities.DialerActivity;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.SecuredActivity;
import com.landavex.heehaw.activities.SelectContactActivity;
import com.landavex.heehaw.activities.UserWithNumber;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.BackendServer;

/** J20-J25: contacts, add/edit, import, detail, picker, invite. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    private BackendServer backend;
    /**
     * The server's object for the signed-in user. Assertions read the same JsonObject instances
     * after the app acts (bob at the favourite step, dora after the edit), so the server updates
     * them in place.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        // Every test needs the user's number; calls check it as the From extra.
        user = UserWithNumber.add(backend);
    }

    /** A contact whose chat id belongs to another user of the server. */
    private JsonObject chatContact(String name, String... numbers) {
        String chatId = name.toLowerCase();
        // A second server user owns this chat id, which is what lets the chat button show for the
        // contact in j20.
        JsonObject other = backend.addUser(chatId, chatId + "@example.com", "secret1");
        other.addProperty("push_api_username", chatId);
        other.addProperty("push_api_jid", chatId + "@chat.standin");
        JsonObject contact = UserWithNumber.contact(user, name, numbers);
        // Links the contact to that user through the same username.
        contact.addProperty("push_api_username", chatId);
        return contact;
    }

    /**
     * Returns the controller, not the activity, so tests can pause and resume it or pass it to
     * open and back.
     */
    private static ActivityController<NavigationManagerActivity> contactsScreen() throws Exception {
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        UserWithNumber.openMenu(main.get(), R.string.menu_contacts);
        return main;
    }

    /**
     * The contacts fragment's list on the main screen, distinct from the picker's list below.
     */
    private static ListView list(Activity main) {
        return (ListView) main.findViewById(R.id.fragment_contactts_swipelistview);
    }

    private static ListView contacts(ActivityController<SelectContactActivity> picker) {
        return (ListView) picker.get().findViewById(R.id.fragment_contacts_lv_contacts);
    }

    /**
     * Passing no convertView builds a new row on every call, so a row read after the data changes
     * shows the new data, not an old view.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String name(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.view_swipe_contact_item_textview_name)).getText().toString();
    }

    /** Picks the item at this position of the shown list dialog. */
    private static void pick(int position) {
        ((ListView) AppRun.dialog().findViewById(R.id.dialog_list_listview)).performItemClick(null, position, position);
    }

    /**
     * Action-bar buttons live on the SecuredActivity's actionBar, not in the content view; any
     * other activity type throws ClassCastException here.
     */
    private static void click(Activity activity, int actionBarId) {
        ((SecuredActivity) activity).actionBar.findViewById(actionBarId).performClick();
    }

    private static void typeNumber(Activity form, int row, String number) {
        // The row index is the child index in this layout, so the row must already exist.
        LinearLayout phones = (LinearLayout) form.findViewById(R.id.activity_add_contact_listview_phones);
        ((EditText) phones.getChildAt(row).findViewById(R.id.view_add_phone_item_editext_phonenumber)).setText(number);
    }

    @Test
    public void j20ListWithHeadersSearchAndRowActions() throws Exception {
        // Sorted by name, the list should read Bea, Bob, Carl.
        chatContact("Carl", "+14155550177");
        JsonObject bob = UserWithNumber.contact(user, "Bob", "+14155550199");
        UserWithNumber.contact(user, "Bea", "+14155550188");
        NavigationManagerActivity main = contactsScreen().get();
        ListView list = list(main);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Bea", name(list, 0));
        // A header shows only on the first row of a letter group: Bea at 0 shows "B", Bob at 1
        // shares the letter and hides it, and Carl at 2 starts a new group.
        assertEquals("B", ((TextView) row(list, 0).findViewById(R.id.view_swipe_contact_item_header)).getText().toString());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.view_swipe_contact_item_header).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.view_swipe_contact_item_header).getVisibility());

        // The secondoption button opens the search field in the action bar.
        click(main, R.id.view_action_bar_right_imageview_secondoption);
        EditText search = (EditText) main.actionBar.findViewById(R.id.view_action_bar_search);
        // Typed in lowercase yet matches "Carl", and the count is read right after setText, so
        // filtering ignores case and takes effect at once.
        search.setText("car");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Carl", name(list, 0));
        // Clearing the search brings all three rows back, with Bob again at 1.
        search.setText("");
        assertEquals("Bob", name(list, 1));

        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_favourite).performClick();
        // Polls the server's bob object until its favourite flag turns true.
        AppRun.waitFor("the favourite on the server", () -> bob.get("favourite").getAsBoolean());

        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_call).performClick();
        // Both the call and mail buttons open a list dialog of the user's numbers; item 0 is the
        // first number.
        pick(0);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // To is Bob's number, From the user's own number.
        assertEquals("+14155550199", call.getStringExtra("To"));
        assertEquals(UserWithNumber.NUMBER, call.getStringExtra("From"));

        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_mail).performClick();
        pick(0);
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), history.getComponent().getClassName());
        // The history screen gets the token of the user's first number, not the number itself.
        assertEquals(user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token").getAsString(),
                history.getStringExtra("keyBundlePhoneToken"));
        // A picker left with back after the mail button leaves the call button calling.
        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_mail).performClick();
        // Backing out of the dialog dismisses it without a choice; the next call click must still
        // start CallActivity, so the earlier mail choice does not carry over.
        AppRun.dialog().onBackPressed();
        row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_call).performClick();
        pick(0);
        assertEquals(CallActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Chat only for Carl, whose chat id is a user's; the chat is not activated on this device yet.
        assertTrue(row(list, 1).findViewById(R.id.view_swipe_contact_item_imageview_chat).getVisibility() != View.VISIBLE);
        // Row 2 is Carl, the only one with a chat button.
        row(list, 2).findViewById(R.id.view_swipe_contact_item_imageview_chat).performClick();
        // Without chat set up on this device, a tap shows the error dialog instead of opening a
        // chat.
        assertTrue(AppRun.screen(main).contains(main.getString(R.string.chat_dialog_error_title)));
    }

    @Test
    public void j21AddManuallyThenEditOnTheServer() throws Exception {
        ActivityController<NavigationManagerActivity> main = contactsScreen();
        // The toggle opens a dialog of ways to add; item 0 is manual entry, while j22 uses item 1
        // for the phone book.
        click(main.get(), R.id.view_action_bar_right_imageview_toggle);
        pick(0);
        ActivityController<AddOrEditContactActivity> adding = UserWithNumber.open(main, AddOrEditContactActivity.class);
        AddOrEditContactActivity form = adding.get();
        EditText name = (EditText) form.findViewById(R.id.activity_add_contact_edittext_name);
        // A name is needed, then a number or a chat id.
        click(form, R.id.view_action_bar_textview_done);
        // With an empty name, done sets an error on the name field and the form stays.
        assertNotNull(name.getError());
        name.setText("Dora");
        click(form, R.id.view_action_bar_textview_done);
        // A name alone is still refused with an error dialog, which is dismissed so later clicks
        // reach the form.
        assertTrue(AppRun.screen(form).contains(form.getString(R.string.add_contact_error_text)));
        AppRun.dialog().dismiss();
        View more = form.findViewById(R.id.activity_add_contact_textview_more);
        for (int i = 0; i < 4; i++) {
            more.performClick();
        }
        // After four clicks the link turns INVISIBLE, so no more phone rows can be added.
        assertEquals(View.INVISIBLE, more.getVisibility());
        // The condition is already true; the wait only gives queued work for the new rows a chance
        // to run before they are typed into.
        AppRun.waitFor("the new rows laid out", () -> true);
        typeNumber(form, 0, "+14155550166");
        typeNumber(form, 1, "+442079460555");
        // Only the first two rows are filled, and the server ends with exactly two sub contacts,
        // so empty rows are not sent.
        click(form, R.id.view_action_bar_textview_done);
        UserWithNumber.back(main, adding);
        // The user had no contacts, so Dora is the first.
        JsonObject dora = user.getAsJsonArray("contacts").get(0).getAsJsonObject();
        assertEquals("Dora", dora.get("name").getAsString());
        assertEquals(2, dora.getAsJsonArray("sub_contacts").size());
        assertEquals("+14155550166", dora.getAsJsonArray("sub_contacts").get(0).getAsJsonObject().get("phone_number").getAsString());
        // The new contact's default number is the token of the user's first number.
        assertEquals(user.getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("token"), dora.get("default_phone_number_token"));
        assertEquals(1, list(main.get()).getAdapter().getCount());

        // Edit from the contact's detail: rename and drop the second number.
        row(list(main.get()), 0).findViewById(R.id.view_swipe_contact_item_textview_name).performClick();
        // Tapping the name opens the detail; its done button then opens the edit form.
        ActivityController<ContactDetailActivity> detail = UserWithNumber.open(main, ContactDetailActivity.class);
        click(detail.get(), R.id.view_action_bar_textview_done);
        ActivityController<AddOrEditContactActivity> editing = UserWithNumber.open(detail, AddOrEditContactActivity.class);
        ((EditText) editing.get().findViewById(R.id.activity_add_contact_edittext_name)).setText("Dora Lee");
        LinearLayout phones = (LinearLayout) editing.get().findViewById(R.id.activity_add_contact_listview_phones);
        // The last phone row is the second number, so deleting it leaves only the first.
        phones.getChildAt(phones.getChildCount() - 1).findViewById(R.id.view_add_phone_item_imageview_delete).performClick();
        click(editing.get(), R.id.view_action_bar_textview_done);
        UserWithNumber.back(detail, editing);
        assertEquals("Dora Lee", dora.get("name").getAsString());
        assertEquals(1, dora.getAsJsonArray("sub_contacts").size());
        // The detail screen shows one row per number, now one.
        assertEquals(1, ((LinearLayout) detail.get().findViewById(R.id.activity_contact_detail_ll_container)).getChildCount());
        // The left toggle closes the detail before returning to the list.
        click(detail.get(), R.id.view_action_bar_left_imageview_toggle);
        UserWithNumber.back(main, detail);
        assertEquals("Dora Lee", name(list(main.get()), 0));
    }

    @Test
    public void j22ImportFromThePhoneBookUnlessAlreadyThere() throws Exception {
        // Seeds the device phone book, which ids 5 and 6 below read from.
        UserWithNumber.phoneBook();
        // Bob is already a contact with a number that the phone book also holds, so importing him
        // must fail.
        UserWithNumber.contact(user, "Bob", "+14155550199");
        ActivityController<NavigationManagerActivity> main = contactsScreen();
        for (String id : new String[] {"5", "6"}) {
            click(main.get(), R.id.view_action_bar_right_imageview_toggle);
            // Item 1 imports from the phone book; the started intent must be a phone-type
            // ACTION_PICK.
            pick(1);
            Intent picker = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_PICK, picker.getAction());
            assertEquals(Phone.CONTENT_TYPE, picker.getType());
            // Pausing before the result and resuming after it follows the lifecycle of coming back
            // from another app's picker.
            main.pause();
            shadowOf(main.get()).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI, id)));
            main.resume();
        }
        // Bob is there already: an error, nothing sent.
        assertTrue(AppRun.screen(main.get()).contains(main.get().getString(R.string.this_phone_number_already_exists)));
        // Two rows means Bob and Eve only, with Eve sorted after Bob.
        AppRun.waitFor("Eve in the list", () -> list(main.get()).getAdapter().getCount() == 2);
        assertEquals("Eve Adams", name(list(main.get()), 1));
        // Still two on the server: Bob was not added twice.
        assertEquals(2, user.getAsJsonArray("contacts").size());
        JsonObject eve = user.getAsJsonArray("contacts").get(1).getAsJsonObject();
        assertEquals("+14155550155", eve.getAsJsonArray("sub_contacts").get(0).getAsJsonObject().get("phone_number").getAsString());
    }

    @Test
    public void j23DetailCallMessageChatAndDelete() throws Exception {
        // Gus has two numbers and the chat id "gus".
        chatContact("Gus", "+14155550144", "+14155550145");
        ActivityController<NavigationManagerActivity> main = contactsScreen();
        // Tapping the device label also opens the detail.
        row(list(main.get()), 0).findViewById(R.id.view_swipe_contact_item_textview_device).performClick();
        ActivityController<ContactDetailActivity> detail = UserWithNumber.open(main, ContactDetailActivity.class);
        ContactDetailActivity screen = detail.get();
        assertEquals("Gus", ((TextView) screen.findViewById(R.id.activity_contact_detail_tv_name)).getText().toString());
        LinearLayout numbers = (LinearLayout) screen.findViewById(R.id.activity_contact_detail_ll_container);
        assertEquals(2, numbers.getChildCount());
        // Each number row has its own buttons, so row 0 calls the first number.
        numbers.getChildAt(0).findViewById(R.id.view_subcontact_profile_iv_call).performClick();
        Intent call = shadowOf(screen).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+14155550144", call.getStringExtra("To"));
        // Row 1's mail button passes the second number's SubContact as a Serializable extra.
        numbers.getChildAt(1).findViewById(R.id.view_subcontact_profile_iv_mail).performClick();
        Intent history = shadowOf(screen).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("+14155550145", ((SubContact) history.getSerializableExtra("keyBundleSubContact")).getPhoneNumber());
        // The history screen is built from that intent to check that its title is the contact's
        // name, not the number.
        TextView title = (TextView) Robolectric.buildActivity(HistoryDetailActivity.class, history).setup().get()
                .getActionBar().getCustomView().findViewById(R.id.view_action_bar_textview_title);
        assertEquals("Gus", title.getText().toString());

        TextView chatId = (TextView) screen.findViewById(R.id.activity_contact_detail_textview_chat_username);
        assertEquals("gus", chatId.getText().toString());
        // As in j20, chat is not yet set up on this device, so the tap shows the error dialog.
        screen.findViewById(R.id.activity_contact_detail_textview_chat_username_wrapper).performClick();
        assertTrue(AppRun.screen(screen).contains(screen.getString(R.string.chat_dialog_error_title)));
        AppRun.dialog().dismiss();

        // Deleting closes the detail; the server's contact array must empty before the list is
        // read.
        screen.findViewById(R.id.activity_contact_detail_delete_button).performClick();
        UserWithNumber.back(main, detail);
        AppRun.waitFor("the contact deleted on the server", () -> user.getAsJsonArray("contacts").size() == 0);
        assertEquals(0, list(main.get()).getAdapter().getCount());
    }

    @Test
    public void j24PickADeviceContactForTheDialer() throws Exception {
        UserWithNumber.phoneBook();
        ActivityController<NavigationManagerActivity> main = UserWithNumber.mainScreen();
        // The bottom bar's center action opens the dialer.
        main.get().findViewById(R.id.view_bottom_bar_center_action).performClick();
        ActivityController<DialerActivity> dialer = UserWithNumber.open(main, DialerActivity.class);
        // The agenda icon opens a list dialog; item 1 starts the phone-book picker.
        dialer.get().findViewById(R.id.fragment_dialer_agenda_iv).performClick();
        pick(1);
        ActivityController<SelectContactActivity> picker = UserWithNumber.open(dialer, SelectContactActivity.class);
        // The adapter is null until the phone book loads, so both the null check and the count of
        // 2 are polled.
        AppRun.waitFor("the phone book", () -> contacts(picker).getAdapter() != null && contacts(picker).getAdapter().getCount() == 2);
        // turned: the recreated picker still reads the phone book
        picker.recreate();
        // After recreate the list is loaded again and must reach the same count.
        AppRun.waitFor("the phone book again", () -> contacts(picker).getAdapter() != null && contacts(picker).getAdapter().getCount() == 2);
        contacts(picker).getAdapter().getView(0, null, contacts(picker)).performClick();
        // Item 0 takes the contact's first number, which the dialer then shows.
        pick(0);
        UserWithNumber.back(dialer, picker);
        assertEquals("+14155550199", ((TextView) dialer.get().findViewById(R.id.fragment_dialer_number_tv)).getText().toString());
    }

    @Test
    public void j25InviteAFriend() throws Exception {
        NavigationManagerActivity main = contactsScreen().get();
        main.findViewById(R.id.fragment_contacts_textview_invite).performClick();
        // The invite starts a chooser; the send intent sits inside it as EXTRA_INTENT and carries
        // the invite text.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(main.getString(R.string.invite_friend_body), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
