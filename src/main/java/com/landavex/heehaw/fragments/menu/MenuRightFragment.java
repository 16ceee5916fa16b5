/*
 * Shows the user's contacts as two lists, favourites and the rest, with a search box that filters
 * both. onResume registers on the event bus and asks ApiClient for the contacts; the reply arrives
 * as an Agenda event, or as an ErrorEvent. The reply is saved, split into favouriteContacts and
 * otherContacts, and bound to new adapters. Clicks from the adapters come back through the
 * listener methods: a contact opens a chat or its history screen, and a favourite toggle moves the
 * contact between the two lists and reports it to the server. A non-empty query swaps both
 * adapters for filtered lists, and it is applied again after each toggle.
 */
package com.landavex.heehaw.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.adapters.menu.ContactMenuAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.SubContactListener;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ViewUtils;
import com.landavex.heehaw.model.Contact.Agenda;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.views.menu.ContactActionListener;
import com.landavex.heehaw.views.menu.MenuRightSearchView;
import com.landavex.heehaw.views.menu.SearchQueryListener;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class MenuRightFragment extends BaseFragment implements SubContactListener, ContactActionListener, SearchQueryListener {

    private static final String TAG = MenuRightFragment.class.getSimpleName();

    private ListView contactsList;
    /**
     * Package-private so MenuRightReorderListener can read the adapter of this list.
     */
    DragSortListView favouritesList;
    private MenuRightSearchView searchView;

    // set when a network error occurred, so the error message is displayed
    private boolean loadFailed;

    /**
     * Stays null until the first reply; while it is null, splitFavourites leaves both lists as
     * they are.
     */
    private Agenda agenda;

    // filtered contacts for view
    private ArrayList<Contact> matchedFavourites, matchedOthers;

    // last search query received
    private String currentQuery;

    // contacts split into non-favourites and favourites
    private ArrayList<Contact> otherContacts = new ArrayList<>();
    /**
     * Package-private because MenuRightReorderListener reorders it in place; the favourites
     * adapter from bindAdapters shows this same list.
     */
    ArrayList<Contact> favouriteContacts = new ArrayList<>();

    public static MenuRightFragment newInstance() {
        return new MenuRightFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_right, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void bindViews() {
        favouritesList = (DragSortListView) getView().findViewById(R.id.fragment_menu_right_favourites);
        contactsList = (ListView) getView().findViewById(R.id.fragment_menu_right_contacts);
        searchView = (MenuRightSearchView) getView().findViewById(R.id.fragment_menu_right_menurightsearchview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the request so that this fragment is subscribed when the reply
        // event is posted; onPause unregisters, so replies that come while paused are not handled
        // here.
        BusProvider.getBus().register(this);
        // Clears an earlier error, so bindAdapters hides the progress container once contacts
        // arrive.
        loadFailed = false;
        ApiClient.getInstance(getActivity()).getUserContacts2();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onShow() {
    }

    @Subscribe
    public void contactsAvailable(Agenda agenda) {
        loadFailed = false; // success
        this.agenda = agenda;
        if (agenda.getContacts() != null) {
            // Contacts go to the data store only when the agenda holds a list; the split and the
            // binding run either way.
            HeeHaw.getDataStore().saveContacts(getActivity(), agenda.getContacts());
        }
        refreshContacts();
    }

    @Subscribe
    public void onWebServerErrorOrNetworkError(ErrorEvent event) {
        // Only network errors change the view. Other server errors are ignored here, and the lists
        // keep their last content.
        if (event.getRetrofitError().isNetworkError()) {
            loadFailed = true;
            refreshContacts();
        }
    }

    private void refreshContacts() {
        splitFavourites();
        bindAdapters();
    }

    // moves the favourite contacts of the agenda from otherContacts into favouriteContacts
    private void splitFavourites() {
        // Both lists are rebuilt from the agenda, and order is kept within each. Example: contacts
        // A (favourite), B and C (favourite) give favouriteContacts [A, C] and otherContacts [B].
        if (agenda != null) {
            otherContacts.clear();
            favouriteContacts.clear();
            if (agenda.getContacts() != null) {
                otherContacts.addAll(agenda.getContacts());
            }
            // The iterator's remove lets favourites be taken out of the list during the loop
            // without a ConcurrentModificationException.
            Iterator<Contact> it = otherContacts.iterator();
            while (it.hasNext()) {
                Contact contact = it.next();
                if (contact.isFavourite()) {
                    favouriteContacts.add(contact);
                    it.remove();
                }
            }
        }
    }

    /**
     * New adapters are made on each call, so they show the current lists, whether full or split
     * again. The height helper is called after each adapter is set, so it sees the new rows.
     */
    private void bindAdapters() {
        ContactMenuAdapter favouritesContactsAdapter = new ContactMenuAdapter(getActivity(), favouriteContacts, this);
        favouritesList.setAdapter(favouritesContactsAdapter);
        favouritesList.b(true);

        contactsList.setAdapter(new ContactMenuAdapter(getActivity(), otherContacts, this));
        ViewUtils.setListViewHeightBasedOnChildren(favouritesList);
        ViewUtils.setListViewHeightBasedOnChildren(contactsList);

        // On a network error the container stays visible with the error message in place of the
        // progress bar; otherwise the whole container is hidden.
        if (loadFailed) {
            getView().findViewById(R.id.fragment_menu_right_progressbar_container).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.dialog_loading_progressbar).setVisibility(View.GONE);
            getView().findViewById(R.id.network_error_occurred_message).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.fragment_menu_right_progressbar_container).setVisibility(View.GONE);
        }
    }

    @Override
    public void bindListeners() {
        searchView.setSearchListener(this);

        // MenuRightReorderListener keeps this fragment so its a(from, to) can move an entry within
        // favouriteContacts.
        favouritesList.a(new MenuRightReorderListener(this));
    }

    @Override
    public void onContactClicked(Contact contact) {
        // A contact with no sub-contacts opens a chat; otherwise its first sub-contact's history
        // opens.
        if (contact.getSubContacts().length < 1) {
            AppUtils.openChat(getActivity(), contact);
        } else {
            startHistory(contact, contact.getSubContacts()[0]);
        }
    }

    @Override
    public void onSubContactSelected(Contact contact, SubContact subContact) {
        startHistory(contact, subContact);
    }

    private void startHistory(Contact contact, SubContact subContact) {
        // safety checks
        if (TextUtils.isEmpty(subContact.getPhoneNumber())) {
            return;
        }
        // A selected phone number is needed because its token goes into the intent; with none,
        // nothing opens.
        if (HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()) == null) {
            return;
        }


        // HistoryDetailActivity gets the contact, the sub-contact and the token under these three
        // extra keys.
        Intent historyIntent = new Intent(getActivity(), HistoryDetailActivity.class);
        historyIntent.putExtra("keyBundleContact", contact);
        historyIntent.putExtra("keyBundleSubContact", subContact);
        historyIntent.putExtra("keyBundlePhoneToken", HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
        startActivity(historyIntent);
    }

    @Override
    public void onQueryChanged(String query) {
        // Kept so onFavouriteClicked can apply the same filter again after moving a contact.
        currentQuery = query;

        // An empty query restores the full lists by splitting the agenda again and binding new
        // adapters.
        if (TextUtils.isEmpty(query)) {
            refreshContacts();
        } else {

            matchedOthers = new ArrayList<>();
            matchedFavourites = new ArrayList<>();
            for (Contact contact : favouriteContacts) {
                // The lower-cased name must contain the trimmed, lower-cased query starting at a
                // word boundary, and Pattern.quote makes regex characters literal. Example: "john
                // smith" matches "smi" but not "mith", since no boundary lies between "s" and "m".
                if (contact.getName().toLowerCase().matches(".*\\b" + Pattern.quote(query.trim().toLowerCase()) + ".*")) {
                    matchedOthers.add(contact);
                }
            }

            for (Contact contact : otherContacts) {
                if (contact.getName().toLowerCase().matches(".*\\b" + Pattern.quote(query.trim().toLowerCase()) + ".*")) {
                    matchedFavourites.add(contact);
                }
            }

            // Favourites that match were gathered in matchedOthers, which backs favouritesList;
            // matching non-favourites in matchedFavourites back contactsList.
            ContactMenuAdapter favouritesContactsAdapter = new ContactMenuAdapter(getActivity(), matchedOthers, this);
            favouritesList.setAdapter(favouritesContactsAdapter);

            contactsList.setAdapter(new ContactMenuAdapter(getActivity(), matchedFavourites, this));

            ViewUtils.setListViewHeightBasedOnChildren(favouritesList);
            ViewUtils.setListViewHeightBasedOnChildren(contactsList);
        }
    }

    @Override
    public void onFavouriteClicked(Contact contact) {
        // The branch reads the flag before it is flipped, and indexOf finds the contact by equals.
        // Example: a favourite contact is removed from favouriteContacts, added at the end of
        // otherContacts, and then its flag becomes false.
        if (contact.isFavourite()) {
            // it is marked as favourite now, remove it from favourites and make it non-favourite
            otherContacts.add(favouriteContacts.remove(favouriteContacts.indexOf(contact)));
        } else {
            // it is NOT marked as favourite now, remove it from non-favourites and add it into the favourites
            favouriteContacts.add(otherContacts.remove(otherContacts.indexOf(contact)));
        }
        // The flip comes after the move, since the branch above depends on the old value.
        contact.setFavourite(!contact.isFavourite());

        // The server is told through the contact's token, and the local lists change without
        // waiting for a reply.
        ApiClient.getInstance(getActivity()).favouriteContact2(contact.getToken());

        ((BaseAdapter) favouritesList.getAdapter()).notifyDataSetChanged();
        ((ContactMenuAdapter) contactsList.getAdapter()).notifyDataSetChanged();
        // While a search is active the adapters hold filtered copies, so notifying them is not
        // enough and the filter is run again.
        if (!TextUtils.isEmpty(currentQuery)) {
            onQueryChanged(currentQuery);
        }

        ViewUtils.setListViewHeightBasedOnChildren(contactsList);
        ViewUtils.setListViewHeightBasedOnChildren(favouritesList);
    }
}
