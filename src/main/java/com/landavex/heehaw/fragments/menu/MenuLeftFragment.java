/*
 * Builds the fixed option menu from MENU_ITEMS and hands each clicked entry to an
 * OptionSelectListener. The list adapter is fed `items`, a list view over the same array, so a
 * clicked position indexes MENU_ITEMS directly. The listener is set by newInstance before the
 * fragment is shown; bindViews then looks up the list in the inflated layout and attaches the
 * adapter and this fragment as click handler. Every entry except the one with action 20 is marked
 * selected after the click.
 */
package com.landavex.heehaw.fragments.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landavex.heehaw.adapters.OptionItemAdapter;
import com.landavex.heehaw.fragments.AboutFragment;
import com.landavex.heehaw.fragments.AccountFragment;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.fragments.ContactsFragment;
import com.landavex.heehaw.fragments.HelpFragment;
import com.landavex.heehaw.fragments.HomeFragment;
import com.landavex.heehaw.fragments.SettingsFragment;
import com.landavex.heehaw.model.OptionItem;
import com.landavex.heehaw.views.menu.OptionSelectListener;
import com.landavex.hmp.release.R;

import java.util.Arrays;
import java.util.List;

public class MenuLeftFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The order of this array is the on-screen order, because onItemClick reads
     * MENU_ITEMS[position]. Each entry takes a text resource, a selector drawable and a fragment
     * class. The last entry passes null for the class and adds action 20, which onItemClick
     * checks.
     */
    public static final OptionItem[] MENU_ITEMS = {
            new OptionItem(R.string.menu_home, R.drawable.selector_optionitem_home, HomeFragment.class),
            new OptionItem(R.string.menu_chats, R.drawable.selector_optionitem_chat, AboutFragment.class),
            new OptionItem(R.string.menu_contacts, R.drawable.selector_optionitem_contacts, ContactsFragment.class),
            new OptionItem(R.string.menu_store, R.drawable.selector_optionitem_store, SettingsFragment.class),
            new OptionItem(R.string.menu_help, R.drawable.selector_optionitem_help, HelpFragment.class),
            new OptionItem(R.string.menu_settings, R.drawable.selector_optionitem_settings, AccountFragment.class),
            new OptionItem(R.string.menu_logout, R.drawable.selector_optionitem_logout, null, 20)
    };

    private ListView listView;

    private OptionSelectListener listener;
    /**
     * Arrays.asList gives a fixed-size list backed by MENU_ITEMS, so adapter positions match array
     * indices one for one.
     */
    private List<OptionItem> items = Arrays.asList(MENU_ITEMS);

    /**
     * The listener must be given here or through setListener; with none, a click only changes the
     * row's selected state.
     */
    public static MenuLeftFragment newInstance(OptionSelectListener listener) {
        MenuLeftFragment menuLeftFragment = new MenuLeftFragment();
        menuLeftFragment.setListener(listener);
        return menuLeftFragment;
    }

    @Override
    public void onShow() {

    }

    @Override
    public void bindListeners() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu_left, container, false);
    }

    @Override
    public void bindViews() {
        // Runs after onCreateView, because the list is looked up through getView() in the inflated
        // fragment_menu_left layout.
        listView = (ListView) getView().findViewById(R.id.fragment_menu_left_listview);
        listView.setAdapter(new OptionItemAdapter(getActivity(), items));
        listView.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The listener hears every click, including the entry that does not stay selected.
        if (listener != null) {
            listener.onOptionSelected(MENU_ITEMS[position]);
        }

        // action 20 is the logout item, which does not stay selected
        if (MENU_ITEMS[position].getAction() != 20) {
            view.setSelected(true);
        }
    }

    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }
}
