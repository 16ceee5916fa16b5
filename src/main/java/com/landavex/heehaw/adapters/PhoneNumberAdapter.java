/*
 * Adapts TwilioPhoneNumber objects to PhoneItemView rows, and each row receives only the value of
 * getPhoneNumber. A null list counts as empty.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.store.PhoneItemView;

import java.util.List;

public class PhoneNumberAdapter extends BaseAdapter {
    private Context context;
    private List<TwilioPhoneNumber> phoneNumbers;

    public PhoneNumberAdapter(Context context2, List<TwilioPhoneNumber> phoneNumbers2) {
        this.context = context2;
        this.phoneNumbers = phoneNumbers2;
    }

    public int getCount() {
        // getView indexes the list with no null check, and a null list gives a count of 0, so
        // getView is not asked for any position in that case.
        return this.phoneNumbers != null ? this.phoneNumbers.size() : 0;
    }

    public Object getItem(int position) {
        return this.phoneNumbers != null ? this.phoneNumbers.get(position) : null;
    }

    public long getItemId(int position) {
        // Every number reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new PhoneItemView(this.context);
        } else {
            rootView = convertView;
        }
        ((PhoneItemView) rootView).setPhoneNumber(this.phoneNumbers.get(position).getPhoneNumber());
        return rootView;
    }
}
