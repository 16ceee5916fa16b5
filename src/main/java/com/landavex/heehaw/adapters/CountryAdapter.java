/*
 * Adapts a list of Country objects to CountryItemView rows for both the closed view and the
 * drop-down. showCodes is fixed per adapter and passed to each new row. A null list is treated as
 * empty.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.views.store.CountryItemView;

import java.util.List;

public class CountryAdapter extends BaseAdapter {
    private Context context;
    private List<Country> countries;
    private boolean showCodes;

    public CountryAdapter(Context context2, List<Country> countries2) {
        this(context2, countries2, false);
    }

    public CountryAdapter(Context context2, List<Country> countries2, boolean showCodes2) {
        this.context = context2;
        this.countries = countries2;
        this.showCodes = showCodes2;
    }

    public int getCount() {
        // getView and getDropDownView index the list with no null check. They rely on being asked
        // only for positions below this count, which is 0 for a null list.
        return this.countries != null ? this.countries.size() : 0;
    }

    public Object getItem(int position) {
        return this.countries != null ? this.countries.get(position) : null;
    }

    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new CountryItemView(this.context, this.showCodes);
        } else {
            rootView = convertView;
        }
        ((CountryItemView) rootView).setCountry(this.countries.get(position));
        return rootView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            // Drop-down rows are built with an extra argument of true, while closed-view rows use
            // the two-argument constructor.
            rootView = new CountryItemView(this.context, this.showCodes, true);
        } else {
            rootView = convertView;
        }
        ((CountryItemView) rootView).setCountry(this.countries.get(position));
        return rootView;
    }

    public void setCountries(List<Country> countries2) {
        // Swaps in the new list and notifies observers so that rows are rebound.
        this.countries = countries2;
        notifyDataSetChanged();
    }
}
