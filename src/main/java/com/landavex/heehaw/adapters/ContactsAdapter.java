/*
 * Lists contacts either as full ContactItemView rows with letter headers or as
 * SimpleContactItemView rows, depending on simpleMode when a row is created and bound. It also
 * implements SectionIndexer over upper-cased first letters. notifyDataSetChanged rebuilds the
 * letter-to-first-position map and the sorted label array, and the section methods read only that
 * rebuilt state. The constructor does not build it, so until notifyDataSetChanged or setContacts
 * runs, sectionLabels is null and sectionIndex is empty.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.views.contacts.ContactActionListener;
import com.landavex.heehaw.views.contacts.ContactItemView;
import com.landavex.heehaw.views.contacts.SimpleContactItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer {
    private List<Contact> contacts;
    private Context context;
    private ContactActionListener itemListener;
    /**
     * These are the sorted section letters taken from the sectionIndex keys, and an index s into
     * this array is the section number used by the SectionIndexer methods.
     */
    String[] sectionLabels;
    HashMap<String, Integer> sectionIndex = null;
    /**
     * Set this before rows exist, because a recycled row is cast to the view class of the current
     * mode and rows built in the other mode do not match.
     */
    private boolean simpleMode = false;

    public ContactsAdapter(Context context, ArrayList<Contact> contacts, ContactActionListener itemListener2) {
        this.contacts = contacts;
        this.context = context;
        // The map starts empty here and is filled only by notifyDataSetChanged.
        this.sectionIndex = new LinkedHashMap();
        this.itemListener = itemListener2;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.contacts.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return (long) position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            if (!this.simpleMode) {
                rootView = new ContactItemView(this.context);
                ((ContactItemView) rootView).setListener(this.itemListener);
            } else {
                rootView = new SimpleContactItemView(this.context);
                ((SimpleContactItemView) rootView).setListener(this.itemListener);
            }
        } else {
            rootView = convertView;
        }
        // A header is shown when the first letter differs from the previous contact's
        boolean showHeader = true;
        // The first characters are compared ignoring case. For example, "anna" right after "Adam"
        // gets no header, while "Bob" after "Adam" does.
        if (position != 0 && String.valueOf(this.contacts.get(position).getName().charAt(0)).equalsIgnoreCase(String.valueOf(this.contacts.get(position - 1).getName().charAt(0)))) {
            showHeader = false;
        }
        if (!this.simpleMode) {
            ((ContactItemView) rootView).bindContact(this.contacts.get(position), showHeader);
        } else {
            ((SimpleContactItemView) rootView).setContact(this.contacts.get(position));
        }
        return rootView;
    }

    @Override // android.widget.SectionIndexer
    public Object[] getSections() {
        // This returns null until the first rebuild of the index.
        return this.sectionLabels;
    }

    @Override // android.widget.SectionIndexer
    public int getPositionForSection(int section) {
        // The section number is mapped to its letter and then to that letter's stored first
        // position. For example, with labels [A, M] and map A→0, M→5, section 1 returns 5.
        return this.sectionIndex.get(this.sectionLabels[section]).intValue();
    }

    @Override // android.widget.SectionIndexer
    public int getSectionForPosition(int i) {
        // The last section whose first position is not after i, or 0 if there is none.
        if (this.sectionLabels != null) {
            // The scan stops before s = 0, so section 0 is the fallback, and it assumes positions
            // rise with the sorted labels, that is, contacts sorted by first letter. For example,
            // with [A, M] at 0 and 5, i = 3 gives 0 and i = 7 gives 1.
            for (int s = this.sectionLabels.length - 1; s > 0; s--) {
                if (this.sectionIndex.get(this.sectionLabels[s]).intValue() <= i) {
                    return s;
                }
            }
        }
        return 0;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int position) {
        if (this.contacts.size() > 0 && this.contacts.get(position) != null && this.contacts.get(position).getSubContacts().length > 0 && this.contacts.get(position).getSubContacts()[0].getPhoneNumber() == null) {
            // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not recycle rows for a
            // contact whose first sub-contact has no phone number. All other rows get
            // BaseAdapter's default type.
            return -1;
        }
        return super.getItemViewType(position);
    }

    /**
     * The list is replaced by reference and the section index is rebuilt at once through
     * notifyDataSetChanged.
     */
    public void setContacts(List<Contact> contacts2) {
        this.contacts = contacts2;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Observers are notified before the section index below is rebuilt.
        super.notifyDataSetChanged();
        this.sectionIndex.clear();
        for (Contact contact : this.contacts) {
            if (contact != null) {
                // Keys are upper-cased first letters. The first contact with a letter sets the
                // entry, so a letter keeps the indexOf position of its first contact. Keys are
                // rebuilt from the current list only.
                String letter = String.valueOf(contact.getName().charAt(0)).toUpperCase();
                if (!this.sectionIndex.containsKey(letter)) {
                    this.sectionIndex.put(letter, Integer.valueOf(this.contacts.indexOf(contact)));
                }
            }
        }
        Set<String> sectionLetters = this.sectionIndex.keySet();
        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
        // Keys are sorted in natural String order, not insertion order. For example, letters
        // inserted as M then A become labels [A, M], and a digit such as "1" sorts before "A".
        Collections.sort(sectionList);
        this.sectionLabels = new String[sectionList.size()];
        sectionList.toArray(this.sectionLabels);
    }

    public void setSimpleMode(boolean simpleMode2) {
        this.simpleMode = simpleMode2;
    }
}
