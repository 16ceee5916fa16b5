/*
 * Row in the contact list showing a contact's name, the first sub-contact's label and an optional
 * letter header, with favourite, call, mail and chat buttons. The constructor inflates the layout
 * and routes the name, device, favourite, call and mail views to this view's onClick, while the
 * chat button gets its own ContactItemClickListener. bindContact stores the contact and fills the
 * row. Clicks go to a ContactActionListener, and the favourite button also flips the contact's
 * flag locally and shakes the row.
 */
package com.landavex.heehaw.views.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.hmp.release.R;

public class ContactItemView extends LinearLayout implements View.OnClickListener {

    private TextView nameText, deviceText, headerText;
    private View favouriteButton, callButton, mailButton, chatButton;
    private ContactActionListener listener;
    /**
     * Set by bindContact and read by the click handlers, so taps before binding have no contact to
     * report.
     */
    Contact contact;

    public ContactItemView(Context context) {
        this(context, null);
    }

    public ContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_swipe_contact_item, this, true);
        setOrientation(VERTICAL);
        nameText = (TextView) findViewById(R.id.view_swipe_contact_item_textview_name);
        deviceText = (TextView) findViewById(R.id.view_swipe_contact_item_textview_device);
        headerText = (TextView) findViewById(R.id.view_swipe_contact_item_header);
        favouriteButton = findViewById(R.id.view_swipe_contact_item_imageview_favourite);
        callButton = findViewById(R.id.view_swipe_contact_item_imageview_call);
        mailButton = findViewById(R.id.view_swipe_contact_item_imageview_mail);
        chatButton = findViewById(R.id.view_swipe_contact_item_imageview_chat);
    }

    public void setupListeners() {
        nameText.setOnClickListener(this);
        deviceText.setOnClickListener(this);
        favouriteButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        chatButton.setOnClickListener(new ContactItemClickListener(this));
    }

    public void updateIndicators(){
        // With no sub-contacts the device text is left unchanged, so a reused row keeps the
        // previous contact's label.
        if(contact.getSubContacts() != null && contact.getSubContacts().length>0) {
            deviceText.setText(contact.getSubContacts()[0].getName());
        }
        if(contact.isFavourite()){
            favouriteButton.setSelected(true);
        }else{
            favouriteButton.setSelected(false);
        }
        // INVISIBLE keeps the chat button's space, so the other buttons do not shift.
        if(contact.isChatContact()){
            chatButton.setVisibility(VISIBLE);
        }else{
            chatButton.setVisibility(INVISIBLE);
        }
    }

    public void bindContact(Contact contact, boolean showHeader){
        this.contact = contact;
        nameText.setText(contact.getName());
        if(showHeader) {
            headerText.setVisibility(VISIBLE);
            // The header is the upper-cased first letter, e.g. a name starting with m shows M; an
            // empty name makes charAt(0) throw.
            headerText.setText(String.valueOf(contact.getName().charAt(0)).toUpperCase());
        }else{
            headerText.setVisibility(GONE);
        }
        updateIndicators();
    }

    public void setListener(ContactActionListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Every click here, including the favourite toggle, is ignored until a listener is set.
        if(listener != null){
            switch (v.getId()){
                case R.id.view_swipe_contact_item_textview_name:
                case R.id.view_swipe_contact_item_textview_device:
                    listener.onDetailsRequested(contact);
                    break;
                case R.id.view_swipe_contact_item_imageview_favourite:
                    // The listener is told first, then the button state and the contact's
                    // favourite flag are flipped locally without waiting for it, and the shake
                    // plays on each toggle.
                    listener.onFavouriteChangeRequested(contact);
                    favouriteButton.setSelected(!favouriteButton.isSelected());
                    contact.setFavourite(favouriteButton.isSelected());
                    playShakeAnimation();
                    break;
                case R.id.view_swipe_contact_item_imageview_call:
                    listener.onCallRequested(contact);
                    break;
                case R.id.view_swipe_contact_item_imageview_mail:
                    // The mail button is mapped to the history request.
                    listener.onHistoryRequested(contact);
                    break;
            }
        }
    }

    private void playShakeAnimation(){
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        // Overrides the animation resource's duration with 400 ms and shakes only the frame
        // container, not the whole row.
        shake.setDuration(400);
        findViewById(R.id.view_swipe_contact_item_frame_container).startAnimation(shake);
    }
}
