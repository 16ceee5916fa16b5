/*
 * Renders one owned phone number in the wallet: the number, an optional name, a country flag, a
 * colored expiry line, and an action button whose visibility depends on expiry. setPhoneNumber
 * stores the number, makes sure it has settings and re-renders. setListener registers who hears
 * button clicks. PhoneNumberClickListener reads the package-private fields and passes the current
 * number on.
 */
package com.landavex.heehaw.views.wallet;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;
import com.squareup.picasso.Picasso;

import java.util.Date;

public class PhoneNumberView extends RelativeLayout {

    private static final String TAG = PhoneNumberView.class.getSimpleName();

    private TextView numberView;
    private TextView nameView;
    private TextView expiringView;
    private Button actionButton;
    private ImageView flagView;

    /**
     * Package-private so that PhoneNumberClickListener can read them; either may be null.
     */
    TwilioPhoneNumber phoneNumber;
    PhoneNumberActionListener listener;

    public PhoneNumberView(Context context) {
        this(context, null);
    }

    public PhoneNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * initViews must run before setupListeners and updateView, which use the views it finds.
     */
    public PhoneNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        parseAttributes(attrs);
        setupListeners();
        updateView();
    }

    private void parseAttributes(AttributeSet attrs) {
    }

    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_wallet_phone_item, this, true);

        setBackgroundColor(getResources().getColor(R.color.white));
        numberView = (TextView) findViewById(R.id.view_wallet_phone_number);
        nameView = (TextView) findViewById(R.id.view_wallet_phone_name);
        expiringView = (TextView) findViewById(R.id.view_wallet_phone_credit_expiring);
        actionButton = (Button) findViewById(R.id.view_wallet_phone_action_btn);
        flagView = (ImageView) findViewById(R.id.view_wallet_phone_flag);
    }

    public void setupListeners() {
        actionButton.setOnClickListener(new PhoneNumberClickListener(this));
    }

    /**
     * Fields are only overwritten, never cleared. With no name, no expiry date or no flag, the
     * previous text or image stays, which matters when a view is reused for another number.
     */
    public void updateView() {
        if (phoneNumber == null)
            return;
        numberView.setText(phoneNumber.getPhoneNumber());
        // Settings are non-null when the number was set through setPhoneNumber, which creates
        // empty settings if they are missing.
        if (phoneNumber.getNumberSettings().getName() != null) {
            nameView.setText(phoneNumber.getNumberSettings().getName());
        }

        if (phoneNumber.isExpired()) {
            //Number Is Expired
            expiringView.setTextColor(getResources().getColor(R.color.red));
            expiringView.setText(getContext().getString(R.string.expired));
            if (phoneNumber.isRenewable()) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.INVISIBLE);
            }
        } else if (phoneNumber.getExpirationDate() != null) {
            // Hours left, truncated toward zero. An expiry 30 hours ahead gives 30. An expiry 30
            // minutes in the past gives 0, not -1, so it shows as 0 hours with the button visible.
            int diff = (int) ((phoneNumber.getExpirationDate().getTime() - (new Date().getTime())) / (3600000));
            if (diff < 0) {
                //Number Is Expired
                expiringView.setTextColor(getResources().getColor(R.color.red));
                expiringView.setText(getContext().getString(R.string.expired));
                actionButton.setVisibility(View.INVISIBLE);
            } else {
                actionButton.setVisibility(View.VISIBLE);
                int resID = R.string.expires_in_days;
                // Under a day shows hours in red; otherwise it shows whole days, red below 5. For
                // example, 130 hours becomes 5 days in blue_light, and 100 hours becomes 4 days in
                // red.
                if (diff < 24) {
                    expiringView.setTextColor(getResources().getColor(R.color.red));
                    resID = R.string.expired_in_hours;
                } else {
                    diff /= 24; //day
                    if (diff < 5) {
                        expiringView.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        expiringView.setTextColor(getResources().getColor(R.color.blue_light));
                    }
                }
                expiringView.setText(getContext().getString(resID, diff));
            }
        }
        // Picasso loads the flag image asynchronously into flagView, and only when a URL is
        // present.
        if (phoneNumber.getFlag() != null && !TextUtils.isEmpty(phoneNumber.getFlag().getOriginal())) {
            Picasso.with(getContext()).load(phoneNumber.getFlag().getOriginal()).into(flagView);
        }
    }

    /**
     * phoneNumber must be non-null; a null argument throws on the settings check.
     */
    public void setPhoneNumber(TwilioPhoneNumber phoneNumber) {
        this.phoneNumber = phoneNumber;
        // Empty settings keep updateView from dereferencing null. Note that the passed object
        // itself is modified.
        if (this.phoneNumber.getNumberSettings() == null) {
            this.phoneNumber.setNumberSettings(new PhoneNumberSettings());
        }
        updateView();
    }

    public void setListener(PhoneNumberActionListener listener) {
        this.listener = listener;
    }
}
