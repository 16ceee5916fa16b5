/*
 * Shows a contacts list in a fragment and returns the chosen contact to the caller as an activity
 * result. Three boolean intent extras decide which fragment variant is built. The fragment reports
 * a choice through onSubContactSelected, which attaches the contact and sub-contact to the
 * launching intent and finishes with RESULT_OK. SendMessageActivity starts it with request code
 * 101 and reads the "contact" and "subContact" extras back.
 */
package com.landavex.heehaw.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.landavex.heehaw.fragments.ContactsFragment;
import com.landavex.heehaw.fragments.SubContactSelectListener;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.hmp.release.R;

public class SelectContactActivity extends SecuredActivity implements SubContactSelectListener {

    private static final String TAG = SelectContactActivity.class.getSimpleName();

    /**
     * Set from intent extras in readIntentExtras; each defaults to false when its extra is absent.
     */
    private boolean forSelection, forHmpContacts, forDeviceContacts;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_contact);

        readIntentExtras();

        View view = new View(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden whenever this window takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        onItemRemoved(R.string.activity_select_contact_title);

        ContactsFragment contactsFragment = null;
        // With neither source flag set, the two-argument factory is used and also gets
        // forSelection; otherwise only forHmpContacts is passed and forSelection plays no part.
        if (!forDeviceContacts && !forHmpContacts) {
            contactsFragment = ContactsFragment.newInstance(true, forSelection);
        } else {
            contactsFragment = ContactsFragment.newInstance(forHmpContacts);
        }

        // After recreation the fragment manager has already re-added the previous fragment, so
        // that instance is reused and receives the listener instead of the freshly built one.
        if (savedInstanceState != null) {
            ContactsFragment restored = (ContactsFragment) getFragmentManager().findFragmentById(R.id.content_frame);
            if (restored != null) {
                contactsFragment = restored;
            }
        }
        contactsFragment.setSelectionListener(this);

        // Adding only on first creation avoids placing a second fragment over the restored one.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, contactsFragment)
                    .commit();
        }

    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        forSelection = intent.getBooleanExtra("isForSelection", false);
        forDeviceContacts = intent.getBooleanExtra("isDeviceContacts", false);
        forHmpContacts = intent.getBooleanExtra("isHMPConstacts", false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Only forSelection is refreshed; the two source flags keep their values from the first
        // intent.
        forSelection = intent.getBooleanExtra("isForSelection", false);
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onSubContactSelected(Contact contact, SubContact subContact) {

        // With a null sub-contact the result is still RESULT_OK but carries no contact extras,
        // which SendMessageActivity ignores because it requires a non-null "contact" extra.
        if (subContact != null) {
            // setIntent is never called, so getIntent returns the launching intent and the result
            // reuses its extras plus the selection.
            getIntent().putExtra("subContact", subContact);
            getIntent().putExtra("contact", contact);
        }
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }
}
