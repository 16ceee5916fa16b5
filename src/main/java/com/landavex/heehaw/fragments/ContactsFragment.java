/*
 * Lists the user's contacts and lets the user call them, view their history, open details or
 * chats, add contacts, search them, or pick a number for another screen. Four flags choose the
 * source and display: the server copy cached in the data store, a server request, or the device
 * phone book read through a CursorLoader, shown either in a swipe list or a plain list. Results
 * arrive through the Otto bus, the loader callbacks and onActivityResult, and every path ends in
 * bindAdapter or an adapter refresh. The number picker dialog returns to onSubContactSelected,
 * where the historyMode flag decides between a call and the history screen.
 */
package com.landavex.heehaw.fragments;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.AddOrEditContactActivity;
import com.landavex.heehaw.activities.CallActivity;
import com.landavex.heehaw.activities.ContactDetailActivity;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.pushChat.AddChatActivity;
import com.landavex.heehaw.adapters.ContactsAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.ListItemListener;
import com.landavex.heehaw.dialogs.SubContactListener;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Contact.Agenda;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.ContactWrapper;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.contacts.ContactActionListener;
import com.landavex.heehaw.views.contacts.EmptyContactsView;
import com.landavex.heehaw.views.swipelistview.SwipeListView;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks, SubContactListener, ListItemListener, ContactActionListener, ActionBarItemListener, PhoneNumberActionListener {

    /**
     * Unused in the code shown.
     */
    private static final String TAG = ContactsFragment.class.getSimpleName();

    /**
     * Labels of the add-contact dialog; onItemSelected tells the options apart by comparing
     * against entries 0 and 1.
     */
    private String[] addContactOptions;
    /**
     * List owned by the adapter; in-place edits need adapter.notifyDataSetChanged(), while a
     * replacement list is passed through adapter.setContacts.
     */
    private ArrayList<Contact> contacts;
    private ContactsAdapter adapter;
    private SwipeListView swipeListView;
    private ListView contactsListView;
    private View emptyView;

    /**
     * Embedded means the plain ListView and the adapter's simple mode are used instead of the
     * swipe list.
     */
    private boolean embedded;
    /**
     * In select mode, number picks go to selectionListener instead of starting a call or the
     * history screen.
     */
    private boolean selectMode;
    private SubContactSelectListener selectionListener;
    private boolean historyMode;
    private boolean useCachedContacts;
    private boolean loadFromPhone;
    private boolean chatMode;

    /**
     * Used for the cached and phone-loading variants; chatMode stays false and no listener is set.
     */
    private ContactsFragment(boolean embedded, boolean selectMode, boolean useCachedContacts, boolean loadFromPhone) {
        this.embedded = embedded;
        this.selectMode = selectMode;
        this.useCachedContacts = useCachedContacts;
        this.loadFromPhone = loadFromPhone;
    }

    /**
     * Chat-mode variant; useCachedContacts and loadFromPhone stay false here.
     */
    private ContactsFragment(boolean embedded, boolean selectMode, boolean chatMode, SubContactSelectListener listener) {
        this.embedded = embedded;
        this.selectMode = selectMode;
        this.chatMode = chatMode;
        this.selectionListener = listener;
    }

    /**
     * For the system, which recreates the fragment after rotation; onCreate restores the flags.
     */
    public ContactsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Indexes must follow the order written in onSaveInstanceState. The selection listener
            // is not part of the saved state; after recreation it is set again through
            // setSelectionListener.
            boolean[] flags = savedInstanceState.getBooleanArray("contactsFlags");
            embedded = flags[0];
            selectMode = flags[1];
            useCachedContacts = flags[2];
            loadFromPhone = flags[3];
            chatMode = flags[4];
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBooleanArray("contactsFlags", new boolean[] {embedded, selectMode, useCachedContacts, loadFromPhone, chatMode});
    }

    public static ContactsFragment newInstance(boolean embedded, boolean selectMode) {
        return new ContactsFragment(embedded, selectMode, false, false);
    }

    public static ContactsFragment newInstance(boolean embedded, boolean selectMode, boolean chatMode,
                                               SubContactSelectListener listener) {
        return new ContactsFragment(embedded, selectMode, chatMode, listener);
    }

    public static ContactsFragment newInstance(boolean cached) {
        // Embedded select mode with exactly one source: cached=true reads only the store,
        // cached=false reads the device phone book.
        return new ContactsFragment(true, true, cached, !cached);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The @Subscribe handlers below only receive bus events between onResume and onPause.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contacts, container, false);
    }

    public void setSelectionListener(SubContactSelectListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement PhoneNumberPickerListener; this fragment serves as both
        // its button and its search callback.
        if (chatMode) {
            ((PhoneNumberPickerListener) getActivity()).showPurchaseDialog(true, R.string.chat_contacts,
                    R.drawable.s02_add_contact, this, this);
        } else if (!selectMode) {
            ((PhoneNumberPickerListener) getActivity()).showNumberList(R.string.contacts_title, R.drawable.s02_add_contact, this, this);
        }

        loadContacts();
    }

    /**
     * Chooses the contact source from the flags; the first true flag in the order loadFromPhone,
     * useCachedContacts, embedded wins. Only when the data store has no contacts is the server
     * asked, with the answer handled in contactsAvailable.
     */
    private void loadContacts() {
        addContactOptions = getResources().getStringArray(R.array.add_contact_dialog_options);
        contacts = new ArrayList<Contact>();

        adapter = new ContactsAdapter(getActivity(), contacts, this);
        adapter.setSimpleMode(embedded);

        if (HeeHaw.getDataStore().getContacts(getActivity()) != null) {
            if (loadFromPhone) {
                // Load contacts in async task
                getLoaderManager().restartLoader(0, null, this);
                DialogManager.dismissDialog();
            } else if (useCachedContacts) {
                // load contact from local cache only
                contacts.addAll(HeeHaw.getDataStore().getContacts(getActivity()));
                bindAdapter();
                DialogManager.dismissDialog();
            } else if (embedded) {
                // Load contacts in async task
                DialogManager.showLoading(getActivity());
                getLoaderManager().restartLoader(0, null, this);
            } else {
                contacts.clear();

                if (chatMode) {
                    // Chat mode keeps only the contacts AppUtils.filterChatContacts lets through.
                    contacts.addAll(AppUtils.filterChatContacts(HeeHaw.getDataStore().getContacts(getActivity())));
                } else {
                    contacts.addAll(HeeHaw.getDataStore().getContacts(getActivity()));
                }

                bindAdapter();
            }
        } else {
            DialogManager.showLoading(getActivity());
            ApiClient.getInstance(getActivity()).getUserContacts2();
        }
    }

    /**
     * Handles the contact list posted on the bus and caches it in the data store first. Embedded
     * screens then merge it with the device phone book through the loader; the others show it
     * directly.
     */
    @Subscribe
    public void contactsAvailable(Agenda agenda) {
        DialogManager.dismissDialog();

        if (agenda.getContacts() != null) {
            HeeHaw.getDataStore().saveContacts(getActivity(), agenda.getContacts());
        }

        if (embedded) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            // Load contacts from server
            contacts.clear();

            if (chatMode && agenda.getContacts() != null) {
                contacts.addAll(AppUtils.filterChatContacts(agenda.getContacts()));
            } else if (agenda.getContacts() != null) {
                contacts.addAll(agenda.getContacts());
            }

            bindAdapter();
        }

        // An empty or missing contact list gets a dedicated empty view; the embedded case also
        // swaps the swipe list for the plain list.
        if (agenda.getContacts() == null || agenda.getContacts().isEmpty()) {
            if (embedded) {
                contactsListView.setVisibility(View.VISIBLE);
                swipeListView.setVisibility(View.GONE);
                contactsListView.setEmptyView(new EmptyContactsView(getActivity()));
            } else {
                swipeListView.setEmptyView(new EmptyContactsView(getActivity()));
            }
        }

    }

    /**
     * Sorts with Contact's natural order and attaches the adapter to the list the embedded flag
     * selects. Needs the views that findViews looks up.
     */
    private void bindAdapter() {
        Collections.sort(contacts);
        if (embedded) {
            contactsListView.setAdapter(adapter);
            contactsListView.setVisibility(View.VISIBLE);
            swipeListView.setVisibility(View.GONE);
        } else {
            swipeListView.setAdapter(adapter);
            swipeListView.setEmptyView(emptyView);
        }

    }

    @Override
    public void findViews() {
        swipeListView = (SwipeListView) getView().findViewById(R.id.fragment_contactts_swipelistview);
        float displayWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The swipe offset is a third of the screen width, e.g. 360 px on a 1080 px display.
        swipeListView.setOffsetLeft(displayWidth / 3);

        contactsListView = (ListView) getView().findViewById(R.id.fragment_contacts_lv_contacts);

        View textViewInvite = getView().findViewById(R.id.fragment_contacts_textview_invite);
        textViewInvite.setOnClickListener(new InviteClickListener(this));

        emptyView = getView().findViewById(R.id.fragment_contacts_empty_list_view);
        // Tapping the empty view starts the same add flow as the header button.
        emptyView.setOnClickListener(new EmptyViewClickListener(this));
    }

    public void onSearchCancelled() {
    }

    public void onSearchStarted() {

    }

    /**
     * The button id is ignored: chat mode opens AddChatActivity, otherwise the add-contact options
     * dialog opens and reports back to onItemSelected.
     */
    @Override
    public void onButtonClicked(int buttonId) {
        if (chatMode) {
            getActivity().startActivity(new Intent(getActivity(), AddChatActivity.class));
        } else {
            DialogManager.showListDialog(getActivity(), getResources().getString(R.string.add_contact_dialog_title), addContactOptions, this);
        }
    }

    @Override
    public void onItemSelected(String item) {
        // Request codes used here: 3 for a manually created contact, 1 for the system contact
        // picker, 2 for the detail screen in onDetailsRequested.
        if (item.equals(addContactOptions[0])) {
            Intent intent = new Intent(getActivity(), AddOrEditContactActivity.class);
            startActivityForResult(intent, 3);
        } else if (item.equals(addContactOptions[1])) {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(contactPickerIntent, 1);
        }
        // The options dialog is dismissed whichever option was chosen.
        DialogManager.dismissDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent responseIntent) {
        super.onActivityResult(requestCode, resultCode, responseIntent);

        // Cancelled results are ignored for all request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadContactFromUri(responseIntent.getData());

                    break;
                case 3:
                    Contact contact = (Contact) responseIntent.getSerializableExtra("keyBundleContact");
                    // The new contact is added locally only; no server call is made here.
                    contacts.add(contact);
                    Collections.sort(contacts);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // With a contact extra, the equal entry is replaced and the list re-sorted;
                    // the break leaves the loop right after the removal, so the iteration never
                    // continues over the modified list.
                    if (responseIntent.getSerializableExtra("keyBundleContact") != null) {
                        for (Contact c : contacts) {
                            if (c.equals(responseIntent.getSerializableExtra("keyBundleContact"))) {
                                contacts.remove(c);

                                contacts.add((Contact) responseIntent.getSerializableExtra("keyBundleContact"));
                                Collections.sort(contacts);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }

                    } else {
                        // Without an extra the whole list is reloaded from the data store, and the
                        // field then refers to that new list.
                        contacts = HeeHaw.getDataStore().getContacts(getActivity());
                        Collections.sort(contacts);
                        adapter.setContacts(contacts);
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads the picked contact's id, first phone number and display name, then hands them to
     * addContact. Nothing is added when the cursor is null or empty.
     */
    private void loadContactFromUri(Uri uri) {
        Cursor c = getActivity().getContentResolver().query(uri, null, null, null, null);

        if (c != null && c.moveToFirst()) {
            String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

            String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

            String number = "";

			/* Phone */
            if (hasPhone.equals("1")) {
                Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{id}, null);

                if (phones != null && phones.moveToNext()) {
                    number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    phones.close();
                }

            }

            String name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            c.close();
            addContact(name, number);
        }

    }

    /**
     * Sends a one-number contact to the server unless a local contact already has the same name
     * and first number. Names compare case-insensitively after trimming, so "Ana " with 555
     * duplicates "ana" with 555 and only an error dialog appears.
     */
    private void addContact(String name, String number) {

        for (Contact contact : contacts) {
            if (contact.getName().toLowerCase().trim().equals(name.toLowerCase().trim()) && contact.getSubContacts()[0].getPhoneNumber().trim().equals(number.trim())) {
                DialogManager.showErrorDialog(getActivity(), getActivity().getString(R.string.this_phone_number_already_exists), String.format(getActivity().getString(R.string.the_contact_with_phone_number_already_exists), name, number));
                return;
            }

        }

        SubContact[] subContacts = new SubContact[1];
        // The number is labelled with the first entry of the add_contact_items array.
        subContacts[0] = new SubContact(null, getResources().getStringArray(R.array.add_contact_items)[0], number, null, null);

        String defaultPhoneToken;
        // Without a selected number, the default phone token is an empty string.
        if (HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()) != null) {
            defaultPhoneToken = HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken();
        } else {
            defaultPhoneToken = "";
        }

        ContactWrapper wrapper = new ContactWrapper();
        Contact contact = new Contact();
        contact.setName(name);
        contact.setDefaultPhone(defaultPhoneToken);
        contact.setSubContacts(subContacts);
        wrapper.setContact(contact);

        // The local list is not changed here; it grows when contactAvailable receives a Contact
        // from the bus.
        ApiClient.getInstance(getActivity().getApplication()).createContact2(wrapper);
        adapter.notifyDataSetChanged();
    }

    /**
     * Inserts a contact posted on the bus and keeps the list sorted.
     */
    @Subscribe
    public void contactAvailable(Contact contact) {
        contacts.add(contact);
        Collections.sort(contacts);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPhoneSelected(String phone) {

    }

    @Override
    public void onPhoneConfirmed(String searchBoxText) {
        // Filters by name: the quoted query must start at a word boundary, so "ana" matches "maria
        // ana" and "anabel" but not "diana". Pattern.quote makes regex characters in the query
        // literal. Only the adapter gets the filtered list; the contacts field stays complete, so
        // each search filters the full list.
        List<Contact> filteredContacts = new ArrayList<Contact>();
        for (Contact contact : contacts) {
            if (contact.getName().toLowerCase().matches(".*\\b" + Pattern.quote(searchBoxText.trim().toLowerCase()) + ".*")) {
                filteredContacts.add(contact);
            }

        }
        adapter.setContacts(filteredContacts);

    }

    @Override
    public void onFavouriteChangeRequested(Contact contact) {
        ApiClient.getInstance(getActivity().getApplication()).favouriteContact2(contact.getToken());
    }

    @Override
    public void onCallRequested(Contact contact) {

        // Nothing happens unless AppUtils.checkPhoneNumberStatus returns 0.
        if (AppUtils.checkPhoneNumberStatus(getActivity()) == 0) {
            // Cleared so a history request that was never completed does not turn this pick into a
            // history view.
            historyMode = false;
            showContactDetails(contact);
        }

    }

    @Override
    public void onHistoryRequested(Contact contact) {
        if (AppUtils.checkPhoneNumberStatus(getActivity()) == 0) {
            // Set so that the next number pick opens the history screen instead of starting a
            // call. It is reset when that pick happens or when a call request opens the picker.
            historyMode = true;
            showContactDetails(contact);
        }
    }

    /**
     * The picker dialog reports the chosen number to onSubContactSelected.
     */
    private void showContactDetails(Contact contact) {
        if (contact.getSubContacts().length > 0) {
            DialogManager.showContactNumberPicker(getActivity(), contact, this);
        } else {
            DialogManager.showErrorDialog(getActivity(), getResources().getString(R.string.subcontact_error_title), getResources().getString(R.string.subcontact_error_text));
        }
    }

    @Override
    public void onDetailsRequested(Contact contact) {
        // Chat mode opens the chat directly; otherwise the detail screen's result returns through
        // request code 2.
        if (chatMode) {
            AppUtils.openChat(getActivity(), contact);
        } else {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("keyBundleContact", contact);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * In select mode the choice only goes to selectionListener. Otherwise a stored user is
     * required, and the number opens either a call from the selected phone number or the history
     * screen, depending on historyMode. The picker dialog is dismissed on every path.
     */
    @Override
    public void onSubContactSelected(Contact contact, SubContact subContact) {
        if (!selectMode) {
            if (HeeHaw.getDataStore().getUser(getActivity()) != null) {

                if (!historyMode) {

                    // The status is checked again because the number is picked after the earlier
                    // check.
                    if (AppUtils.checkPhoneNumberStatus(getActivity()) == 0) {
                        Intent callIntent = new Intent(getActivity(), CallActivity.class);
                        callIntent.putExtra("contactName", contact.getName());
                        callIntent.putExtra("To", subContact.getPhoneNumber());
                        callIntent.putExtra("From", HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getPhoneNumber());
                        callIntent.putExtra("sid", HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getSid());

                        startActivity(callIntent);
                    }


                } else {
                    // Reset so later picks start calls again.
                    historyMode = false;
                    Intent blockIntent = new Intent(getActivity(), HistoryDetailActivity.class);
                    blockIntent.putExtra("keyBundleContact", contact);
                    blockIntent.putExtra("keyBundleSubContact", subContact);
                    blockIntent.putExtra("keyBundlePhoneToken", HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
                    startActivity(blockIntent);
                }
            }

        } else {
            selectionListener.onSubContactSelected(contact, subContact);
        }

        DialogManager.dismissDialog();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // One row per phone number, with only the display name and number columns.
        CursorLoader cursorLoader = new CursorLoader(getActivity(),
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);

        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks interface passes an Object, so it is cast to the Cursor from
        // onCreateLoader.
        onContactsLoaded(loader, (Cursor) data);
    }

    /**
     * Rebuilds the list from the stored contacts plus the device phone book. In chat mode the
     * stored contacts are filtered, and without chat mode they are skipped when loadFromPhone is
     * set. Device contacts are still appended in every mode.
     */
    public void onContactsLoaded(Loader<Cursor> loader, Cursor data) {
        contacts.clear();

        if (HeeHaw.getDataStore().getContacts(getActivity()) != null) {
            if (chatMode) {
                contacts.addAll(AppUtils.filterChatContacts(HeeHaw.getDataStore().getContacts(getActivity())));
            } else {
                if (!loadFromPhone) {
                    contacts.addAll(HeeHaw.getDataStore().getContacts(getActivity()));
                }
            }
        }

        // Groups device rows by display name, so two people with the same name become one contact.
        Map<String, Contact> deviceContacts = new HashMap<String, Contact>();
        while (data.moveToNext()) {
            String contactName = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = data.getString(data.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            Contact contact = deviceContacts.get(contactName);

            if (contact == null) {
                // The contact does not exist in the collection. Add it.
                contact = new Contact();
                contact.setName(contactName);
                contact.setDefaultPhone(phoneNumber);

                SubContact[] subContactArray = new SubContact[1];
                subContactArray[0] = new SubContact(null, contact.getName(), contact.getDefaultPhone(), null, null);

                contact.setSubContacts(subContactArray);

                deviceContacts.put(contactName, contact);
            } else {
                // The contact exists. Replace its sub contacts with this phone number.
                SubContact[] subContactArray = new SubContact[1];
                subContactArray[0] = new SubContact(null, contactName, phoneNumber, null, null);

                contact.setSubContacts(subContactArray);
            }
        }

        contacts.addAll(deviceContacts.values());

        bindAdapter();

        // The appended device contacts are sorted after binding; notifyDataSetChanged then shows
        // that order.
        Collections.sort(contacts);
        DialogManager.dismissDialog();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

}
