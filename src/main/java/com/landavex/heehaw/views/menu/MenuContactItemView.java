/*
 * Menu row that shows one Contact: its name, a star reflecting favourite status, an edit icon
 * shown only for favourites, and a chat icon shown only for chat contacts. The constructors
 * inflate the layout and route star and name taps to this view. setContact stores the contact and
 * refreshes the children, and onClick forwards taps to the ContactActionListener. The contact
 * field starts null, so a tap before setContact passes null to the listener.
 */
package com.landavex.heehaw.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.hmp.release.R;

public class MenuContactItemView
        extends RelativeLayout
        implements View.OnClickListener {
    
    private TextView        nameView;
    private ImageView       starView;
    private ImageView       editView;
    private ImageView       chatView;
    private Contact         contact;
    /**
     * Optional; while it is null, onClick ignores every tap.
     */
    private ContactActionListener listener;
    
    public void setContactListener(ContactActionListener listener) {
        this.listener = listener;
    }
    
    public MenuContactItemView(Context context) {
        this(context, null);
    }
    
    public MenuContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MenuContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }
    
    public void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_favourite_contact_item, this, true);
        
        // The color is set after super has applied any background from attrs, so it replaces that
        // background.
        this.setBackgroundColor(getResources().getColor(R.color.blue_darker));
        nameView = (TextView) this.findViewById(R.id.view_favourite_contact_item_view_textview_name);
        starView = (ImageView) this.findViewById(R.id.view_favourite_contact_item_view_imageview_star);
        editView = (ImageView) this.findViewById(R.id.view_favourite_contact_item_view_imageview_edit);
        chatView = (ImageView) this.findViewById(R.id.view_favourite_contact_item_view_imageview_chat);
    }
    
    /**
     * Only the star and the name are clickable; the edit and chat icons get no listener here, so
     * taps on them never reach onClick.
     */
    public void setupListeners() {
        starView.setOnClickListener(this);
        nameView.setOnClickListener(this);
    }
    
    /**
     * Reads contact directly, so it needs a non-null contact; setContact(null) would throw a
     * NullPointerException here.
     */
    public void updateViews() {
        if (contact.isFavourite()) {
            editView.setVisibility(VISIBLE);
            starView.setSelected(true);
        } else {
            // INVISIBLE keeps the edit icon's space in the row, while the chat icon below uses
            // GONE and gives up its space.
            editView.setVisibility(INVISIBLE);
            starView.setSelected(false);
        }
        nameView.setText(contact.getName());

        if (contact.isChatContact()) {
            chatView.setVisibility(VISIBLE);
        }
        else {
            chatView.setVisibility(GONE);
        }
    }
    
    public void setContact(Contact contact) {
        this.contact = contact;
        updateViews();
    }

    @Override
    public void onClick(View view) {
        if (this.listener != null) {
            // Dispatches on the child's id: the star goes to onFavouriteClicked, and the only
            // other registered view, the name, falls to onContactClicked.
            switch (view.getId()) {
                case R.id.view_favourite_contact_item_view_imageview_star:
                        listener.onFavouriteClicked(contact);
                    break;
                default:
                    listener.onContactClicked(contact);
            }
        }
    }
    
}
