/*
 * Adapts CountryPurchase objects to PurchaseCountrySpinnerItemView rows. Closed-view rows use the
 * one-argument constructor, and drop-down rows use a second argument of true. The list is kept by
 * reference and must not be null.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.views.PurchaseCountrySpinnerItemView;

import java.util.ArrayList;

public class PurchaseCountryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CountryPurchase> countryPurchases;

    public PurchaseCountryAdapter(Context context2, ArrayList<CountryPurchase> countryPurchases2) {
        this.context = context2;
        this.countryPurchases = countryPurchases2;
    }

    public int getCount() {
        return this.countryPurchases.size();
    }

    public Object getItem(int position) {
        return this.countryPurchases.get(position);
    }

    public long getItemId(int position) {
        // The id is the position.
        return (long) position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new PurchaseCountrySpinnerItemView(this.context);
        } else {
            rootView = convertView;
        }
        ((PurchaseCountrySpinnerItemView) rootView).setCountryPurchase(this.countryPurchases.get(position));
        return rootView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            // The extra true argument is the only difference between drop-down and closed rows
            // here, and both bind the same CountryPurchase.
            rootView = new PurchaseCountrySpinnerItemView(this.context, true);
        } else {
            rootView = convertView;
        }
        ((PurchaseCountrySpinnerItemView) rootView).setCountryPurchase(this.countryPurchases.get(position));
        return rootView;
    }
}
