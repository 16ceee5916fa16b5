/*
 * Shows one blocked phone number as a horizontal row and reports taps on it. The constructors
 * inflate the row layout and make the whole row its own click handler. setPhoneNumber stores the
 * item and writes its number into the text view at once, and a later tap hands that same item to
 * the listener set through setClickListener.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;
import com.landavex.hmp.release.R;

public class BlockedPhoneNumberItemView extends LinearLayout implements View.OnClickListener{

    private BlockedPhoneNumberListener clickListener;
    private BlockedPhoneNumber phoneNumber;
    private TextView phoneNumberText;

    public void setPhoneNumber(BlockedPhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;

        bindPhoneNumber();
    }

    public void setClickListener(BlockedPhoneNumberListener listener) {
        this.clickListener = listener;
    }

    public BlockedPhoneNumberItemView(Context context) {
        this(context, null);
    }

    public BlockedPhoneNumberItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlockedPhoneNumberItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        attachClickListener();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_blocked_phone_number_item, this, true);
        this.setOrientation(HORIZONTAL);

        phoneNumberText = (TextView) findViewById(R.id.view_blocked_phone_number_item);
    }

    public void attachClickListener() {
        setOnClickListener(this);
    }

    /**
     * Dereferences phoneNumber, so it must run only after an item has been stored; setPhoneNumber
     * keeps that order by storing first and binding second.
     */
    public void bindPhoneNumber() {
        phoneNumberText.setText(phoneNumber.getPhoneNumber());
    }

    @Override
    public void onClick(View v) {
        // With no listener registered, the tap is dropped.
        if (clickListener != null) {
            clickListener.onBlockedNumberSelected(phoneNumber);
        }
    }
}
