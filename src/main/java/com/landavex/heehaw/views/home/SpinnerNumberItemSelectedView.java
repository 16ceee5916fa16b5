/*
 * Shows the chosen phone number in a spinner's collapsed row. setNumber stores a TwilioPhoneNumber
 * and calls updateView, which shows the settings name when one is set and the raw number
 * otherwise. updateView also disables the row and hides the settings icon when the number has
 * expired.
 */
package com.landavex.heehaw.views.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

public class SpinnerNumberItemSelectedView extends RelativeLayout
{
    private TextView label;
    private ImageView settingsIcon;

    private TwilioPhoneNumber phoneNumber;

    public SpinnerNumberItemSelectedView(Context context)
    {
        this(context, null);
    }

    public SpinnerNumberItemSelectedView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SpinnerNumberItemSelectedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
        setupListeners();
    }


    public void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_number_item_selected, this, true);

        label = (TextView) findViewById(R.id.view_spinner_number_item_selected_textview);
        settingsIcon = (ImageView) findViewById(R.id.view_spinner_number_item_iv_settings);
    }

    public void setNumber(TwilioPhoneNumber number)
    {
        this.phoneNumber = number;
        updateView();
    }

    public void setupListeners()
    {
    }

    /**
     * Requires setNumber to have been called first, because phoneNumber is dereferenced without a
     * check.
     */
    public void updateView()
    {
        // False when there are no settings or the settings name is null or empty. In either case
        // the raw phone number is shown instead.
        boolean isNumberSettingsAvailable = !(phoneNumber.getNumberSettings() == null || TextUtils.isEmpty(phoneNumber.getNumberSettings().getName()));

        String labelText = phoneNumber.getPhoneNumber();
        if(isNumberSettingsAvailable)
            labelText = phoneNumber.getNumberSettings().getName();

        label.setText(labelText);

        setEnabled(!phoneNumber.isExpired());

        if (phoneNumber.isExpired())
        {
            // INVISIBLE keeps the icon's space, so the label keeps its position whether or not the
            // number has expired.
            settingsIcon.setVisibility(INVISIBLE);
        }
        else
        {
            settingsIcon.setVisibility(VISIBLE);
        }
    }
}
