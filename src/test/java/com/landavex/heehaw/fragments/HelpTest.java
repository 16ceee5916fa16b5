/*
 * Checks the Help menu after setUp signs in a fresh user and opens it. The FAQ and terms rows each
 * start EmbeddedWebView, which the test builds from the started intent to compare the WebView's
 * last loaded URL with the app's string resources. The contact row opens a form prefilled with the
 * user's name and email; it must refuse an empty subject, send the mail to the backend and close
 * with a toast, or stay open with its text when the backend is down.
 */
package com.landavex.heehaw.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.landavex.heehaw.AppRun;
import com.landavex.heehaw.activities.EmbeddedWebView;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.UserWithNumber;
import com.landavex.hmp.release.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.BackendServer;

/** J30: the Help menu. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    private BackendServer backend;
    /**
     * Already on the Help menu when each test starts.
     */
    private NavigationManagerActivity main;

    @Before
    public void setUp() throws Exception {
        backend = AppRun.fresh();
        UserWithNumber.add(backend);
        main = UserWithNumber.mainScreen().get();
        UserWithNumber.openMenu(main, R.string.menu_help);
    }

    /** The page the web view screen opened for this Help row loads. */
    private WebView page(int rowId) {
        // The started activity does not run by itself, so it is built from the captured intent to
        // read the page it loads.
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        EmbeddedWebView screen = Robolectric.buildActivity(EmbeddedWebView.class, intent).setup().get();
        return (WebView) screen.findViewById(R.id.webView_wv);
    }

    /**
     * Fills in both fields, so the form passes its checks.
     */
    private static void fill(Dialog form) {
        ((EditText) form.findViewById(R.id.dialog_zen_subject_value)).setText("Calls");
        ((EditText) form.findViewById(R.id.dialog_zen_report_value)).setText("My call dropped");
    }

    @Test
    public void j30FaqTermsAndContactForm() throws Exception {
        WebView faq = page(R.id.fragment_help_tv_faq);
        assertEquals(main.getString(R.string.help_faq_url), shadowOf(faq).getLastLoadedUrl());
        // The FAQ page needs JavaScript turned on.
        assertTrue(faq.getSettings().getJavaScriptEnabled());
        assertEquals(main.getString(R.string.help_terms_url), shadowOf(page(R.id.fragment_help_tv_terms)).getLastLoadedUrl());

        main.findViewById(R.id.fragment_help_tv_contact).performClick();
        Dialog form = AppRun.dialog();
        // The prefilled name and email are those of the user added in setUp.
        assertEquals("ana", ((EditText) form.findViewById(R.id.dialog_zen_username)).getText().toString());
        assertEquals("ana@example.com", ((EditText) form.findViewById(R.id.dialog_zen_email_value)).getText().toString());
        // Accepting with an empty subject sets an error on that field and keeps the form open.
        form.findViewById(R.id.dialog_zen_accept).performClick();
        assertNotNull(((EditText) form.findViewById(R.id.dialog_zen_subject_value)).getError());
        fill(form);
        form.findViewById(R.id.dialog_zen_accept).performClick();
        // A successful send closes the form; then a toast confirms it, and the server's first
        // contact mail holds the typed fields.
        AppRun.waitFor("the form closed", () -> !form.isShowing());
        assertEquals(main.getString(R.string.your_feedback_was_sent_successfully), ShadowToast.getTextOfLatestToast());
        JsonObject mail = backend.help.contactMails.get(0);
        assertEquals("Calls", mail.get("subject").getAsString());
        assertEquals("My call dropped", mail.get("body").getAsString());
        assertEquals("ana", mail.get("username").getAsString());
    }

    @Test
    public void j30TheFormStaysOpenWhenItCantBeSent() throws Exception {
        main.findViewById(R.id.fragment_help_tv_contact).performClick();
        Dialog form = AppRun.dialog();
        fill(form);
        // With the backend down, the send fails.
        backend.stop();
        try {
            form.findViewById(R.id.dialog_zen_accept).performClick();
            // The error appears as another dialog, so the latest dialog is no longer the form.
            AppRun.waitFor("the error", () -> AppRun.dialog() != form);
            // Polls HelpFragment's static errorReported flag.
            AppRun.waitFor("the error noted", () -> HelpFragment.errorReported);
        } finally {
            backend.resume();
        }
        // Past the form's two-second check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The form is still open and keeps the user's text.
        assertTrue(form.isShowing());
        assertEquals("My call dropped", ((EditText) form.findViewById(R.id.dialog_zen_report_value)).getText().toString());
    }
}
