/*
 * Clickable row that shows a contact's name and, on tap, asks its ContactActionListener to call
 * that contact. setContact stores the contact and updates the name text, and the row is its own
 * click listener.
 */
package com.landavex.heehaw.views.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.hmp.release.R;

public class SimpleContactItemView extends RelativeLayout implements View.OnClickListener {

    private Contact contact;
    private TextView nameText;

    private ContactActionListener listener;

    public SimpleContactItemView(Context context) {
        this(context, null);
    }

    public SimpleContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_simple_contact_item, this, true);
        // The selector background gives pressed feedback, and setClickable lets the whole row take
        // taps.
        setBackgroundResource(R.drawable.selector_store_view);
        setClickable(true);
        nameText = (TextView) findViewById(R.id.view_simple_contact_item_textview_name);
    }

    public void setupListeners() {
        setOnClickListener(this);
    }

    public void setContact(Contact contact){
        this.contact = contact;
        updateName();
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored until a listener is set; a tap before setContact passes a null contact.
        if(listener != null){
            listener.onCallRequested(contact);
        }
    }

    public void updateName(){
        // contact must already be set, since its name is read directly.
        nameText.setText(contact.getName());
    }

    public void setListener(ContactActionListener listener) {
        this.listener = listener;
    }
}
