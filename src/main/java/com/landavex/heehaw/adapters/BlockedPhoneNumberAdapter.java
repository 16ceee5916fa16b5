/*
 * Adapts a list of blocked phone numbers to BlockedPhoneNumberItemView rows, and one listener is
 * shared across all rows. The constructor keeps the passed list itself, not a copy, so later
 * changes to that list show once the adapter is notified. getCount reads its size directly, so the
 * list must not be null.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;
import com.landavex.heehaw.views.BlockedPhoneNumberItemView;
import com.landavex.heehaw.views.BlockedPhoneNumberListener;

import java.util.ArrayList;

public class BlockedPhoneNumberAdapter extends BaseAdapter {
    private Context context;
    private BlockedPhoneNumberListener itemListener;
    private ArrayList<BlockedPhoneNumber> numbers;

    public BlockedPhoneNumberAdapter(Context context, ArrayList<BlockedPhoneNumber> numbers, BlockedPhoneNumberListener itemListener2) {
        this.context = context;
        this.numbers = numbers;
        this.itemListener = itemListener2;
    }

    public int getCount() {
        return this.numbers.size();
    }

    public Object getItem(int position) {
        return this.numbers.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list changes.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        // A recycled view must be a BlockedPhoneNumberItemView, since it is cast below. Both its
        // listener and its number are set again, so values from the row it last showed are
        // overwritten.
        if (convertView == null) {
            rootView = new BlockedPhoneNumberItemView(this.context);
        } else {
            rootView = convertView;
        }
        ((BlockedPhoneNumberItemView) rootView).setClickListener(this.itemListener);
        ((BlockedPhoneNumberItemView) rootView).setPhoneNumber(this.numbers.get(position));
        return rootView;
    }
}
