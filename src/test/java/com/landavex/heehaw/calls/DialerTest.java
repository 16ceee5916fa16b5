/*
 * Tests the dialer screen that the main screen's bottom bar opens: typing on the keypad, deleting
 * a digit, choosing the outgoing number, picking a contact's number and pressing call. The tests
 * check the intent the dialer starts for the call screen instead of running the call. The static
 * helpers dialer, dial and bar are shared with CallTest, which drives the same screen and then
 * follows the call. The last test shows that no call is started when the wallet holds no credits.
 */
package com.landavex.heehaw.calls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.CallActivity;
import com.landavex.heehaw.activities.AddOrEditContactActivity;
import com.landavex.heehaw.activities.SelectContactActivity;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.Country;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;

/** J32: the dialer. */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
    }

    /** The dialer as the main screen's bottom bar opens it. */
    static Activity dialer() throws Exception {
        // mainScreen saves the user fetched from the backend and waits for a selected number, so
        // the dialer has an outgoing number.
        Activity main = CallRun.mainScreen();
        main.findViewById(R.id.fragment_home_bottom_bar).findViewById(R.id.view_bottom_bar_center_action).performClick();
        // The main screen's centre bar action started the dialer; next builds it with that intent.
        Activity dialer = CallRun.next(main);
        // The country spinner fills later, so the wait makes sure the dialling prefix is known
        // before any digit is pressed.
        AppRun.waitFor("the countries", () -> ((Spinner) dialer
                .findViewById(R.id.fragment_dialer_country_prefix_spinner)).getSelectedItem() != null);
        return dialer;
    }

    /** Presses the keys of the pad. */
    static void dial(Activity dialer, String digits) {
        ViewGroup pad = (ViewGroup) dialer.findViewById(R.id.dialer_numbers);
        // Each character is looked up as a key label, so only characters that have a key on the
        // pad work; for any other, key returns null and performClick throws NullPointerException.
        for (char digit : digits.toCharArray()) {
            key(pad, String.valueOf(digit)).performClick();
        }
    }

    /**
     * Depth-first search for a key: a ViewGroup whose second child is a TextView showing exactly
     * the label. A matching container is returned before its children are searched; returns null
     * if nothing matches.
     */
    private static View key(ViewGroup group, String label) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1
                    && ((ViewGroup) child).getChildAt(1) instanceof TextView
                    && label.contentEquals(((TextView) ((ViewGroup) child).getChildAt(1)).getText())) {
                return child;
            }
            View found = child instanceof ViewGroup ? key((ViewGroup) child, label) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looking the action up inside the dialer's own bar keeps it from matching a view with the
     * same id elsewhere on the screen.
     */
    static void bar(Activity dialer, int action) {
        dialer.findViewById(R.id.fragment_dialer_bottom_bar).findViewById(action).performClick();
    }

    @Test
    public void j32DialedNumberIsCalledFromTheSelectedNumber() throws Exception {
        CallRun.signedIn(backend);
        Activity dialer = dialer();
        // The closed spinner shows the dialling code; the field and the contact icon fit the row.
        AppRun.waitFor("+1", () -> AppRun.screen(dialer).contains(": +1\n"));
        View agenda = dialer.findViewById(R.id.fragment_dialer_agenda_iv);
        int[] at = new int[2];
        agenda.getLocationInWindow(at);
        // The contact icon's right edge must stay within the window's width.
        assertTrue(at[0] + agenda.getWidth() <= dialer.getWindow().getDecorView().getWidth());
        assertTrue(dialer.findViewById(R.id.fragment_dialer_number_tv).getWidth() > agenda.getWidth());
        // Eleven digits are typed, and one right-action press removes the last, leaving
        // 4155550199.
        dial(dialer, "41555501999");
        bar(dialer, R.id.view_bottom_bar_right_action);
        assertEquals("4155550199", ((TextView) dialer.findViewById(R.id.fragment_dialer_number_tv)).getText().toString());
        bar(dialer, R.id.view_bottom_bar_center_action);

        // The call intent carries To with the +1 prefix, From as the own number, and sid as the
        // backend's sid of the user's first number.
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+14155550199", call.getStringExtra("To"));
        assertEquals(CallRun.OWN, call.getStringExtra("From"));
        assertEquals(backend.users.get("ana").getAsJsonArray("phone_numbers").get(0).getAsJsonObject().get("sid").getAsString(),
                call.getStringExtra("sid"));
    }

    @Test
    public void numberAndContactPickedThenAddedAsContact() throws Exception {
        JsonObject user = CallRun.signedIn(backend);
        // A second, UK number gives the outgoing-number spinner two entries.
        backend.store.giveNumber("ana", "+442079460101", "prd-gb-30");
        Activity dialer = dialer();
        // The outgoing number: the second one, from the action bar's spinner.
        Spinner numbers = (Spinner) dialer.getActionBar().getCustomView().findViewById(R.id.view_action_bar_spinner);
        // Clicking the drop-down view at position 1 picks the UK number added above as the
        // outgoing number.
        numbers.getAdapter().getDropDownView(1, null, numbers).performClick();
        // A number picked from the contacts moves the country spinner to its country.
        dialer.findViewById(R.id.fragment_dialer_agenda_iv).performClick();
        ((ListView) AppRun.dialog().findViewById(R.id.dialog_list_listview)).performItemClick(null, 0, 0);
        // The first item of the dialog's list makes the dialer start the contact picker for a
        // result; the request intent is kept so the result can be delivered back.
        Intent pick = shadowOf(dialer).getNextStartedActivityForResult().intent;
        Activity picker = CallRun.start(pick);
        // The contact is built in the test and passed straight to the picker's selection callback,
        // so no device contacts are needed.
        Contact contact = new Contact();
        SubContact friend = new SubContact();
        friend.setPhoneNumber("+34910000199");
        contact.setName("Eva");
        ((SelectContactActivity) picker).onSubContactSelected(contact, friend);
        // receiveResult hands the picker's result to the dialer for the original request; the +34
        // number then moves the country spinner to ES.
        shadowOf(dialer).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Spinner countries = (Spinner) dialer.findViewById(R.id.fragment_dialer_country_prefix_spinner);
        assertEquals("ES", ((Country) countries.getSelectedItem()).getCountryCode());

        bar(dialer, R.id.view_bottom_bar_center_action);
        Intent call = shadowOf(dialer).getNextStartedActivity();
        assertEquals("+34910000199", call.getStringExtra("To"));
        assertEquals("+442079460101", call.getStringExtra("From"));
        // The left action opens the add-contact screen filled in with the dialled number.
        bar(dialer, R.id.view_bottom_bar_left_action);
        Intent add = shadowOf(dialer).getNextStartedActivity();
        assertEquals(AddOrEditContactActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("+34910000199", add.getStringExtra("contactNumber"));
    }

    @Test
    public void withoutCreditTheCallIsNotStarted() throws Exception {
        JsonObject user = CallRun.signedIn(backend);
        // The credits are set to zero on the backend user before the dialer loads, so the app
        // reads a balance of 0.
        user.getAsJsonObject("wallet").addProperty("credits", 0);
        Activity dialer = dialer();
        dial(dialer, "4155550199");
        bar(dialer, R.id.view_bottom_bar_center_action);
        // No activity is started; the not-enough-credits text appears on the dialer instead.
        assertNull(shadowOf(dialer).getNextStartedActivity());
        assertTrue(AppRun.screen(dialer).contains(dialer.getString(R.string.not_enough_credits)));
    }
}
