/*
 * Adapts a list of OptionItem objects to OptionItemView rows. A row is created only when none is
 * recycled, and the item at each position is bound to it. The list is kept by reference and must
 * not be null, since getCount reads its size directly.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.OptionItem;
import com.landavex.heehaw.views.menu.OptionItemView;

import java.util.List;

public class OptionItemAdapter extends BaseAdapter {
    private Context context;
    private List<OptionItem> options;

    public OptionItemAdapter(Context context2, List<OptionItem> options2) {
        this.context = context2;
        this.options = options2;
    }

    public int getCount() {
        return this.options.size();
    }

    public Object getItem(int position) {
        return this.options.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so it does not stay with an item if the list changes.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new OptionItemView(this.context);
        } else {
            rootView = convertView;
        }
        ((OptionItemView) rootView).setOptionItem(this.options.get(position));
        return rootView;
    }
}
