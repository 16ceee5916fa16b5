/*
 * Bar with a single block toggle for a contact. setContact derives a status from the contact and
 * updateView applies it to the toggle. A tap flips the toggle's selected state and label, then
 * reports the new state to a ContactToggleListener.
 */
package com.landavex.heehaw.views.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.hmp.release.R;

public class ContactOptionsView extends LinearLayout implements View.OnClickListener {

    private TextView blockView;
    private ContactToggleListener listener;
    private Contact contact;
    /**
     * Null until setContact runs, and updateView switches on it, so setContact must come before
     * updateView.
     */
    private ContactStatus status;

    public void setContact(Contact contact){
        this.contact = contact;
        // A null contact gives UNKNOWN; otherwise the favourite flag picks KNOWN_FAV or KNOWN, so
        // setContact never chooses BLOCKED.
        if(contact == null){
            status = ContactStatus.UNKNOWN;
        }else if(contact.isFavourite()){
            status = ContactStatus.KNOWN_FAV;
        }else if(!contact.isFavourite()){
            status = ContactStatus.KNOWN;
        }
        updateView();
    }

    public void setListener(ContactToggleListener listener){
        this.listener = listener;
    }

    public ContactOptionsView(Context context) {
        this(context, null);
    }

    public ContactOptionsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactOptionsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_contact_options, this, true);
        setOrientation(HORIZONTAL);
        blockView = (TextView) findViewById(R.id.view_contact_options_tv_block);
    }

    public void setupListeners() {
        blockView.setOnClickListener(this);
    }

    public void updateView(){
        // Every status makes the toggle visible; only BLOCKED also disables it, and no case
        // enables it again.
        switch (status){
            case UNKNOWN:{
                blockView.setVisibility(View.VISIBLE);
                break;
            }case BLOCKED:{
                blockView.setVisibility(View.VISIBLE);
                blockView.setEnabled(false);
                break;
            }case KNOWN_FAV:{
                blockView.setVisibility(View.VISIBLE);
                break;
            }case KNOWN:{
                blockView.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener the tap does nothing, not even flipping the toggle.
        if(listener != null){
            switch (v.getId()){
                case R.id.view_contact_options_tv_block:
                    // Selected means blocked: the label becomes contact_options_blocked when
                    // selected and contact_options_block otherwise, and the listener receives the
                    // new selected value.
                    blockView.setSelected(!blockView.isSelected());
                    if(blockView.isSelected()){
                        blockView.setText(getResources().getString(R.string.contact_options_blocked));
                    }else{
                        blockView.setText(getResources().getString(R.string.contact_options_block));
                    }
                    listener.onSelectionChanged(blockView.isSelected());
                    break;
            }
        }
    }
}
