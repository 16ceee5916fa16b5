/*
 * Backs a list whose first row is a fixed buy row and whose remaining rows show one phone number
 * each, shifted down by one. getItemViewType decides the row kind from the position alone, and
 * getItem and getView both branch on it. The buy button's tap reaches the shared action listener
 * through BuyButtonClickListener, while number rows receive the same listener directly.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.wallet.PhoneNumberActionListener;
import com.landavex.heehaw.views.wallet.PhoneNumberView;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class PhoneNumberAdapter2 extends BaseAdapter {

    private static final String TAG = PhoneNumberAdapter2.class.getSimpleName();
    private TwilioPhoneNumber buyNumber = new TwilioPhoneNumber();
    private ArrayList<TwilioPhoneNumber> phoneNumbers;
    private Context context;
    /**
     * Package-visible so BuyButtonClickListener can reach it.
     */
    PhoneNumberActionListener actionListener;

    public PhoneNumberAdapter2(Context context, PhoneNumberActionListener actionListener, ArrayList<TwilioPhoneNumber> phoneNumbers) {
        this.context = context;
        this.phoneNumbers = phoneNumbers;
        this.actionListener = actionListener;
    }

    @Override
    public int getCount() {
        // One extra slot for the buy row, so a null or empty list still yields one row; three
        // numbers give a count of four.
        return phoneNumbers != null ? phoneNumbers.size()+1 : 1;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;

        switch (getItemViewType(position)) {
            case 0:
                item = buyNumber;
                break;
            case 1:
                if(phoneNumbers != null){
                    // Row positions are one ahead of list indexes: position 1 maps to index 0.
                    item = phoneNumbers.get(position-1);
                }
                break;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so recycled views only come back to
        // rows of the same kind.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        switch (getItemViewType(position)) {
            case 0:
                view = createBuyRow(convertView);
                break;
            case 1:
                view = createPhoneNumberRow(position, convertView);
                break;
        }

        return view;
    }

    private View createBuyRow(View convertView) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_store_phone_list_buy_row, null);
        }

        // Add listeners and info to view items

        Button buyBtn = (Button)convertView
                .findViewById(R.id.fragment_wallet_buy_phone_btn);
        // A new listener is attached on every bind, replacing the one on a recycled view.
        buyBtn.setOnClickListener(new BuyButtonClickListener(this));

        return convertView;
    }

    private View createPhoneNumberRow(int position, View convertView) {
        if (convertView == null) {
            // Rows of type 1 only receive recycled views of the same type, so the casts below
            // hold.
            convertView = new PhoneNumberView(context);
        }

        // Add listeners and info to view items

        ((PhoneNumberView)convertView).setPhoneNumber((TwilioPhoneNumber)this.getItem(position));
        ((PhoneNumberView)convertView).setListener(actionListener);

        return convertView;
    }

}
