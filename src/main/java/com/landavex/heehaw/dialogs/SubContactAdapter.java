/*
 * List adapter that shows each sub-contact of a ContactNumberDialog as one row holding its name
 * and phone number.
 */
package com.landavex.heehaw.dialogs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.hmp.release.R;

class SubContactAdapter extends BaseAdapter {

    private SubContact[] contacts = null;
    final ContactNumberDialog dialog;

    public SubContactAdapter(ContactNumberDialog dialog, SubContact[] contacts) {
        this.dialog = dialog;
        this.contacts = contacts;
    }

    @Override
    public int getCount() {
        // A null array shows an empty list.
        return contacts == null ? 0 : contacts.length;
    }

    @Override
    public Object getItem(int position) {
        return contacts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates with the dialog's inflater, without attaching, since the ListView adds the
            // row itself.
            convertView = dialog.getLayoutInflater().inflate(R.layout.dialog_item, parent, false);
        }

        // A new holder is made and tagged on every call, even for a recycled row.
        ContactViewHolder holder = new ContactViewHolder();
        holder.label = (TextView) convertView.findViewById(R.id.tv);
        convertView.setTag(holder);

        final SubContact cnt = contacts[position];
        // Joins the name and the number with one space.
        holder.label.setText(cnt.getName() + " " + cnt.getPhoneNumber());
        return convertView;
    }
}
