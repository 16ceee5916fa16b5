/*
 * Adapter giving a list view one text row per StatePurchase, showing its name in the platform's
 * one-line list item layout. A null list counts as empty, and setStates swaps the list and
 * refreshes the view.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavex.heehaw.model.StatePurchase;

import java.util.List;

/**
 * Rows of state (area) names. The list given is shown as is, so changes to it show after
 * notifyDataSetChanged.
 */
public class AreaAdapter extends BaseAdapter {
    private Context context;
    private List<StatePurchase> states;

    public AreaAdapter(Context context2, List<StatePurchase> states2) {
        this.context = context2;
        this.states = states2;
    }

    public int getCount() {
        return this.states != null ? this.states.size() : 0;
    }

    public Object getItem(int position) {
        return this.states != null ? this.states.get(position) : null;
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the order of the current list.
        return (long) position;
    }

    public View getView(int position, View rootView, ViewGroup parent) {
        if (rootView == null) {
            // Passing false lets the list view attach the row itself; recycled rows only get their
            // text reset.
            rootView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) rootView).setText(this.states.get(position).getName());
        return rootView;
    }

    public void setStates(List<StatePurchase> states2) {
        this.states = states2;
        notifyDataSetChanged();
    }
}
