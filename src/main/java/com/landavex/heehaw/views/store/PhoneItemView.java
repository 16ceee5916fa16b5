/*
 * Plain row view: the constructor inflates the store phone layout into itself and keeps its number
 * TextView; setPhoneNumber shows the string as given, with no formatting.
 */
package com.landavex.heehaw.views.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.hmp.release.R;

/**
 * Row of a number for sale in the store lists.
 */
public class PhoneItemView extends RelativeLayout {

    private TextView numberView;

    public PhoneItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_store_phone_item, this, true);
        numberView = (TextView) findViewById(R.id.view_store_phone_item_tv_number);
    }

    /**
     * Can be called again when the row is reused.
     */
    public void setPhoneNumber(String phoneNumber) {
        numberView.setText(phoneNumber);
    }
}
