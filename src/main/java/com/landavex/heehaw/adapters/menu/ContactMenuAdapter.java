/*
 * Shows contacts as rows that shake on every bind. Each new row gets the adapter's
 * ContactActionListener once, and setContacts swaps the whole list and asks the list view to
 * redraw.
 */
package com.landavex.heehaw.adapters.menu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.views.menu.ContactActionListener;
import com.landavex.heehaw.views.menu.MenuContactItemView;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

/**
 * This class is an Adapter for Contact items in the menu view
 *
 */
public class ContactMenuAdapter extends BaseAdapter {

    private ArrayList<Contact> contacts;
    private ContactActionListener listener;
    private Context context;

    public ContactMenuAdapter(Context context, ArrayList<Contact> contacts, ContactActionListener listener) {
        this.context = context;
        this.contacts = contacts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the contact's hashCode, so equal contacts share an id; positions past the
        // end give -1.
        return position < contacts.size() ? contacts.get(position).hashCode() : -1;
    }

    @Override
    public boolean hasStableIds() {
        // Declaring ids stable relies on a contact's hashCode staying the same across data
        // changes.
        return true;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuContactItemView view;

        if (convertView == null) {
            view = new MenuContactItemView(context);
            ((MenuContactItemView) view).setContactListener(listener);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        } else {
            view = (MenuContactItemView) convertView;
        }

        view.setContact(contacts.get(position));

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
        // Replaces whatever duration the shake resource defines with 400 ms.
        animation.setDuration(400);
        view.startAnimation(animation);
        return view;
    }

    public void setContacts(ArrayList<Contact> contacts){
        this.contacts = contacts;
        notifyDataSetChanged();
    }

}
