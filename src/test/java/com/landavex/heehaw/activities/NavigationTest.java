/*
 * Drives the main screen, NavigationManagerActivity, as the splash starts it for the user
 * HomeRun.user creates. It checks the left menu, Home's history list and bottom bar, the wallet
 * dialog, the favourites drawer and the tutorial reset. The helpers work as a chain: menu opens
 * the left drawer with the action bar toggle, clicks a position and waits for the drawer to close;
 * content runs pending fragment transactions and names the fragment tagged "TheFragment"; slid
 * advances the drawer on each poll. Server state is arranged through BackendServer before the
 * screen starts, and checked through the user's JSON or HomeRun.serverRows.
 */
package com.landavex.heehaw.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import standin.BackendServer;

/** J12-J15, J18, J19: the main screen, home and its drawers. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private BackendServer backend;
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        user = HomeRun.user(backend);
    }

    private static String content(NavigationManagerActivity main) {
        // Runs transactions committed by a menu click, so the lookup sees the new fragment rather
        // than the old one.
        main.getFragmentManager().executePendingTransactions();
        // The content fragment is always added under this tag; if none is present, the next line
        // throws.
        Fragment fragment = main.getFragmentManager().findFragmentByTag("TheFragment");
        return fragment.getClass().getSimpleName();
    }

    private static void menu(NavigationManagerActivity main, int position) throws Exception {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.left_drawer);
        // The left toggle opens the menu drawer; clicks are made only after it is fully open.
        main.actionBar.findViewById(R.id.view_action_bar_left_imageview_toggle).performClick();
        slid(drawer, "the menu", () -> drawer.isDrawerOpen(left));
        ListView items = (ListView) main.findViewById(R.id.fragment_menu_left_listview);
        // The item view is built from the adapter, and the position doubles as the id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Waiting for the close keeps the next step from acting while the drawer still covers the
        // screen.
        slid(drawer, "the menu to close", () -> !drawer.isDrawerOpen(left));
    }

    /** Waits for a drawer's slide; Robolectric draws no frames, so the drawer is moved as a frame would. */
    static void slid(DrawerLayout drawer, String what, java.util.function.BooleanSupplier done) throws Exception {
        AppRun.waitFor(what, () -> {
            // computeScroll runs on every poll, so the drawer's settle animation advances until
            // the condition holds or the wait ends.
            drawer.computeScroll();
            return done.getAsBoolean();
        });
    }

    @Test
    public void j12MenuSwitchesScreensAndBackGoesHome() throws Exception {
        NavigationManagerActivity main = HomeRun.mainScreen().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View right = main.findViewById(R.id.right_drawer);
        assertEquals("HomeFragment", content(main));
        // Home alone leaves the right favourites drawer unlocked.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(right));

        String[] screens = {"HomeFragment", "AboutFragment", "ContactsFragment", "SettingsFragment", "HelpFragment",
                "AccountFragment"};
        // The titles array is parallel to screens by left-menu position, and 0 skips the title
        // check; position 0 (Home) is not clicked because the loop starts at 1.
        int[] titles = {0, 0, 0, R.string.menu_store, R.string.menu_help, R.string.menu_settings};
        for (int i = 1; i < screens.length; i++) {
            menu(main, i);
            assertEquals(screens[i], content(main));
            if (titles[i] != 0) {
                assertEquals(main.getString(titles[i]),
                        ((TextView) main.actionBar.findViewById(R.id.view_action_bar_textview_title)).getText().toString());
            }
            // The favourites drawer is Home's only.
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(right));
        }
        // Back from any other screen returns to Home and unlocks the right drawer again; only a
        // second back, from Home, finishes the activity.
        main.onBackPressed();
        assertEquals("HomeFragment", content(main));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(right));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void j13HomeShowsTheSelectedNumbersHistoryNewestFirst() throws Exception {
        backend.store.giveNumber("ana", HomeRun.SECOND, "prd-us-30");
        backend.numbers.receiveSms("ana", HomeRun.token(user, 0), HomeRun.FRIEND, "hello");
        // The one-second gap makes the call on the first number later than its SMS.
        Thread.sleep(1000);
        backend.numbers.receiveCall("ana", HomeRun.token(user, 0), HomeRun.STRANGER, 0, null);
        // This SMS belongs to the second number, so it must not appear while the first number is
        // selected.
        backend.numbers.receiveSms("ana", HomeRun.token(user, 1), HomeRun.STRANGER, "on the second");
        NavigationManagerActivity main = HomeRun.mainScreen().get();

        // Two rows for the first number, newest first: the stranger's call, then the friend's SMS.
        ListView list = HomeRun.rows(main, R.id.fragment_home_lv_historical, 2);
        assertEquals(HomeRun.STRANGER, name(list, 0));
        assertEquals(HomeRun.FRIEND, name(list, 1));
        assertEquals("Credits: $2.00",
                ((TextView) main.findViewById(R.id.view_infopan_tv)).getText().toString());
        // Other lists on the bus (the credit products at start) leave the history alone.
        ArrayList<Product> products = new ArrayList<>();
        products.add(new Product());
        // A list of Product posted on the bus must not replace the history rows.
        BusProvider.getBus().post(products);
        assertEquals(2, list.getAdapter().getCount());

        Spinner numbers = (Spinner) main.actionBar.findViewById(R.id.view_action_bar_spinner);
        assertEquals(2, numbers.getAdapter().getCount());
        // Choosing the second entry in the number spinner's dropdown switches Home to that
        // number's history.
        numbers.getAdapter().getDropDownView(1, null, numbers).performClick();
        AppRun.waitFor("the second number's history", () -> list.getAdapter().getCount() == 1
                && "on the second".equals(text(HomeRun.row(list, 0), R.id.view_historical_item_tv_detail)));
        // The selection is also stored in the app's data store.
        assertEquals(HomeRun.SECOND, HeeHaw.getDataStore().getSelectedPhoneNumber(main).getPhoneNumber());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String name(ListView list, int position) {
        return text(HomeRun.row(list, position), R.id.view_historical_item_tv_name);
    }

    @Test
    public void j14BottomBarErasesTheHistoryOpensDialerAndSms() throws Exception {
        String token = HomeRun.token(user, 0);
        backend.numbers.receiveSms("ana", token, HomeRun.FRIEND, "hello");
        NavigationManagerActivity main = HomeRun.mainScreen().get();
        ListView list = HomeRun.rows(main, R.id.fragment_home_lv_historical, 1);

        main.findViewById(R.id.view_bottom_bar_left_action).performClick();
        // The bottom bar's left action opens the erase dialog, which counts down before erasing.
        assertTrue(AppRun.showing(AppRun.dialog()));
        AppRun.dialog().findViewById(R.id.dialog_bomb_tv_cancel).performClick();
        assertFalse(AppRun.showing(AppRun.dialog()));
        // 16 seconds of looper time is enough for the countdown to run out; the cancelled erase
        // must leave both the list and the server's row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, HomeRun.serverRows(user, token));
        // Back cancels the countdown too.
        main.findViewById(R.id.view_bottom_bar_left_action).performClick();
        // Back pressed on the dialog must cancel the countdown just as the cancel button does.
        AppRun.dialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(1, list.getAdapter().getCount());

        // Left to run out, the countdown erases, on the server too.
        main.findViewById(R.id.view_bottom_bar_left_action).performClick();
        // Without a cancel, the same 16 seconds let the countdown erase.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertEquals(0, list.getAdapter().getCount());
        AppRun.waitFor("the erase on the server", () -> HomeRun.serverRows(user, token) == 0);
        // With no history, the erase button shows nothing.
        main.findViewById(R.id.view_bottom_bar_left_action).performClick();
        // With no rows left, the left action opens no dialog.
        assertFalse(AppRun.showing(AppRun.dialog()));

        main.findViewById(R.id.view_bottom_bar_center_action).performClick();
        assertEquals("DialerActivity", HomeRun.started(main));
        main.findViewById(R.id.view_bottom_bar_right_action).performClick();
        assertEquals("SendMessageActivity", HomeRun.started(main));
    }

    @Test
    public void j15WalletShowsBalanceAndNumbersAndBuysMore() throws Exception {
        // Sets the first number to expire in 10 days; the expiry text may round down, so both 9
        // and 10 are accepted.
        backend.store.expireNumber("ana", HomeRun.token(user, 0), 10);
        NavigationManagerActivity main = HomeRun.mainScreen().get();
        // Waiting for an empty Home list makes sure the screen has loaded before the info panel is
        // tapped.
        HomeRun.rows(main, R.id.fragment_home_lv_historical, 0);
        main.findViewById(R.id.fragment_home_infopan).performClick();
        android.app.Dialog wallet = AppRun.dialog();
        assertEquals("$1.00", ((TextView) wallet.findViewById(R.id.dialog_wallet_credit_balance_tv)).getText().toString());
        ListView numbers = (ListView) wallet.findViewById(R.id.dialog_wallet_list_of_package);
        // The wallet lists one row per number; ana has one.
        assertEquals(1, numbers.getAdapter().getCount());
        View row = numbers.getAdapter().getView(0, null, numbers);
        assertEquals(HomeRun.NUMBER, text(row, R.id.view_package_item_phone));
        assertTrue(text(row, R.id.view_package_item_expiring), text(row, R.id.view_package_item_expiring).matches("(9|10) days"));

        wallet.findViewById(R.id.dialog_wallet_ll_buy_more).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), store.getComponent().getClassName());
        // Buy more opens the store in its credits mode, through the boolean extra.
        assertTrue(store.getBooleanExtra("keyPurchaseCredits", false));
    }

    private static java.util.List<String> names(ListView list) {
        java.util.List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row view is built from the adapter, so names are read even for rows not on
            // screen.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.view_favourite_contact_item_view_textview_name));
        }
        return names;
    }

    private static void touch(View view, int action, float y) {
        // Builds a touch at the view's horizontal centre and the given y, with down time 0 and no
        // meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, view.getWidth() / 2f, y, 0));
    }

    @Test
    public void j18FavouritesDrawerListsSearchesStarsReordersAndOpensHistory() throws Exception {
        HomeRun.contact(user, "Bob Stone", HomeRun.FRIEND, true);
        HomeRun.contact(user, "Carla Diaz", "+14155550166", true);
        // Two favourites and two others, so the drawer's two lists begin with two rows each.
        HomeRun.contact(user, "Dan Brown", HomeRun.STRANGER, false);
        HomeRun.contact(user, "Eve Bond", "+14155550155", false);
        NavigationManagerActivity main = HomeRun.mainScreen().get();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The right toggle opens the favourites drawer; lists are read only after it is fully
        // open.
        main.actionBar.findViewById(R.id.view_action_bar_right_imageview_toggle).performClick();
        slid(drawer, "the favourites", () -> drawer.isDrawerOpen(main.findViewById(R.id.right_drawer)));
        ListView favourites = HomeRun.rows(main, R.id.fragment_menu_right_favourites, 2);
        ListView others = HomeRun.rows(main, R.id.fragment_menu_right_contacts, 2);
        assertEquals(Arrays.asList("Bob Stone", "Carla Diaz"), names(favourites));
        assertEquals(Arrays.asList("Dan Brown", "Eve Bond"), names(others));

        // Search: a word of the name starts with the text.
        ((TextView) main.findViewById(R.id.view_menurightsearch_view_edittext_search)).setText("bo");
        // "bo" keeps Bob Stone by its first word and Eve Bond by its second; Carla Diaz and Dan
        // Brown match neither.
        assertEquals(Arrays.asList("Bob Stone"), names(favourites));
        assertEquals(Arrays.asList("Eve Bond"), names(others));
        ((TextView) main.findViewById(R.id.view_menurightsearch_view_edittext_search)).setText("");
        assertEquals(2, others.getAdapter().getCount());

        // Star: Dan becomes a favourite, on the server too.
        others.getAdapter().getView(0, null, others)
                .findViewById(R.id.view_favourite_contact_item_view_imageview_star).performClick();
        // A newly starred contact is appended after the existing favourites.
        assertEquals(Arrays.asList("Bob Stone", "Carla Diaz", "Dan Brown"), names(favourites));
        assertEquals(Arrays.asList("Eve Bond"), names(others));
        // Index 2 of the server's contacts is Dan, the third contact added.
        AppRun.waitFor("the favourite on the server", () -> user.getAsJsonArray("contacts").get(2).getAsJsonObject()
                .get("favourite").getAsBoolean());

        // Drag: Bob held and dropped on the last row.
        AppRun.waitFor("the rows laid out", () -> favourites.getChildCount() == 3);
        // Child views exist only after layout; their tops give the y positions for the drag.
        View first = favourites.getChildAt(0);
        touch(favourites, MotionEvent.ACTION_DOWN, first.getTop() + first.getHeight() / 2f);
        // One second of looper time passes between down and move, so the touch is held before the
        // row moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View last = favourites.getChildAt(2);
        touch(favourites, MotionEvent.ACTION_MOVE, last.getTop() + last.getHeight() / 2f);
        touch(favourites, MotionEvent.ACTION_UP, last.getTop() + last.getHeight() / 2f);
        // Bob, dropped on the last row, moves to the end, and the other two move up.
        assertEquals(Arrays.asList("Carla Diaz", "Dan Brown", "Bob Stone"), names(favourites));

        // A name opens the history with that contact's number.
        favourites.getAdapter().getView(2, null, favourites)
                .findViewById(R.id.view_favourite_contact_item_view_textview_name).performClick();
        // Favourites row 2 is now Bob; his history opens with his sub-contact's number and the
        // selected number's token.
        Intent history = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryDetailActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(HomeRun.FRIEND, ((com.landavex.heehaw.model.Contact.SubContact)
                history.getSerializableExtra("keyBundleSubContact")).getPhoneNumber());
        assertEquals(HomeRun.token(user, 0), history.getStringExtra("keyBundlePhoneToken"));

        // A star given while searching moves the contact at once.
        ((TextView) main.findViewById(R.id.view_menurightsearch_view_edittext_search)).setText("ev");
        // With "ev" typed, Eve is the only other contact shown; starring her moves her into the
        // filtered favourites at once.
        others.getAdapter().getView(0, null, others)
                .findViewById(R.id.view_favourite_contact_item_view_imageview_star).performClick();
        assertEquals(Arrays.asList("Eve Bond"), names(favourites));
        assertEquals(0, others.getAdapter().getCount());
    }

    @Test
    public void j19TutorialResetFromSettingsShowsOnHomeOnce() throws Exception {
        NavigationManagerActivity main = HomeRun.mainScreen().get();
        View decor = main.getWindow().getDecorView();
        AppRun.waitFor("home", () -> "HomeFragment".equals(content(main)));
        // HomeRun.user marks the tutorial done, so Home first shows none; tutorial views are
        // looked up through the window's decor view.
        assertEquals(null, decor.findViewById(R.id.tutorial_next_bt));

        // Position 5 is the screen j12 maps to AccountFragment; its switch resets the tutorial,
        // which shows on the next return to Home at position 0.
        menu(main, 5);
        main.findViewById(R.id.fragment_settings_switch_tutorial).performClick();
        menu(main, 0);
        AppRun.waitFor("the tutorial", () -> decor.findViewById(R.id.tutorial_next_bt) != null);
        TextView title = (TextView) decor.findViewById(R.id.tutorial_main_text);
        decor.findViewById(R.id.tutorial_next_bt).performClick();
        // Next moves from the first slide to the second; right then left arrows come back to the
        // same slide.
        assertEquals(main.getString(R.string.tutorial_second_slide), title.getText().toString());
        decor.findViewById(R.id.tutorial_right_arrow).performClick();
        decor.findViewById(R.id.tutorial_left_arrow).performClick();
        assertEquals(main.getString(R.string.tutorial_second_slide), title.getText().toString());
        decor.findViewById(R.id.tutorial_right_arrow).performClick();
        decor.findViewById(R.id.tutorial_right_arrow).performClick();
        // Two right arrows from the second slide reach the fourth; next there removes the
        // tutorial.
        assertEquals(main.getString(R.string.tutorial_fourth_slide), title.getText().toString());
        decor.findViewById(R.id.tutorial_next_bt).performClick();
        assertEquals(null, decor.findViewById(R.id.tutorial_next_bt));

        // Once: Home again shows no tutorial.
        menu(main, 4);
        menu(main, 0);
        AppRun.waitFor("home", () -> "HomeFragment".equals(content(main)));
        assertEquals(null, decor.findViewById(R.id.tutorial_next_bt));
    }
}
