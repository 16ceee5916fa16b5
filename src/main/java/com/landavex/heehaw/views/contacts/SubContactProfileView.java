/*
 * Profile card for one sub-contact, showing its label, phone number and, when it has a push API
 * id, its username, with call, mail and chat buttons. setSubContact stores the sub-contact and
 * updateViews fills the texts and hides buttons that cannot be used. Call and mail are hidden
 * without a phone number. Call is also hidden when the data store's selected phone number is
 * missing or lacks voice, and mail when it is missing or lacks SMS. Button taps go to a
 * SubContactActionListener.
 */
package com.landavex.heehaw.views.contacts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.hmp.release.R;

public class SubContactProfileView extends RelativeLayout implements View.OnClickListener {

    private SubContact subContact;
    private ImageView callButton, mailButton, chatButton;
    private TextView deviceText, phoneText, heeHawIdText;
    private View heeHawIdContainer;
    private SubContactActionListener listener;

    public void setListener(SubContactActionListener listener) {
        this.listener = listener;
    }

    public SubContactProfileView(Context context) {
        this(context, null);
    }

    public SubContactProfileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubContactProfileView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_subcontact_profile, this, true);
        callButton = (ImageView) findViewById(R.id.view_subcontact_profile_iv_call);
        mailButton = (ImageView) findViewById(R.id.view_subcontact_profile_iv_mail);
        chatButton = (ImageView) findViewById(R.id.view_subcontact_profile_iv_chat);
        deviceText = (TextView) findViewById(R.id.view_subcontact_profile_tv_device);
        phoneText = (TextView) findViewById(R.id.view_subcontact_profile_tv_phone);
        heeHawIdText = (TextView) findViewById(R.id.view_subcontact_profile_tv_heeHaw_id_value);
        heeHawIdContainer = findViewById(R.id.view_subcontact_profile_heehaw_id_container);
    }

    public void setupListeners() {
        callButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    public void updateViews(){
        deviceText.setText(subContact.getName());
        phoneText.setText(subContact.getPhoneNumber());
        // Visibility depends on the JID being non-empty, but the text shown is the username.
        if(!TextUtils.isEmpty(subContact.getPushApiJid())) {
            heeHawIdText.setText(subContact.getPushApiUsername());
            heeHawIdContainer.setVisibility(VISIBLE);
        }else{
            heeHawIdContainer.setVisibility(GONE);
        }
        // updateViews only sets buttons INVISIBLE and never back to VISIBLE, so once hidden they
        // stay hidden for later sub-contacts shown in the same view.
        if(TextUtils.isEmpty(subContact.getPhoneNumber())){
            callButton.setVisibility(INVISIBLE);
            mailButton.setVisibility(INVISIBLE);
        }
        // A null selected number hides the button; the null test runs first, so isHasVoice is
        // reached only on a non-null result.
        if(HeeHaw.getDataStore().getSelectedPhoneNumber(getContext()) == null || !HeeHaw.getDataStore().getSelectedPhoneNumber(getContext()).isHasVoice()){
            callButton.setVisibility(INVISIBLE);
        }
        // The same check as for call, but SMS capability decides the mail button.
        if(HeeHaw.getDataStore().getSelectedPhoneNumber(getContext()) == null || !HeeHaw.getDataStore().getSelectedPhoneNumber(getContext()).isHasSms()){
            mailButton.setVisibility(INVISIBLE);
        }
    }

    public void setSubContact(SubContact account){
        this.subContact = account;
        updateViews();
    }

    @Override
    public void onClick(View v) {
        if(listener != null){
            switch (v.getId()){
                // The chat button maps to onSubContactDeleted, mail to onSubContactLongClicked and
                // call to onSubContactClicked, so listeners must handle those pairings.
                case R.id.view_subcontact_profile_iv_chat:
                    listener.onSubContactDeleted(subContact);
                    break;
                case R.id.view_subcontact_profile_iv_mail:
                    listener.onSubContactLongClicked(subContact);
                    break;
                case R.id.view_subcontact_profile_iv_call:
                    listener.onSubContactClicked(subContact);
                    break;
            }
        }
    }

}
