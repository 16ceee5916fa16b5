/*
 * Shows one phone number in a spinner's drop-down list and reports taps on it to a
 * TwilioNumberActionListener. setNumber fills the number and optional name text, and disables the
 * row and hides its settings icon for expired numbers. A tap first calls the spinner's detach and
 * attach hooks and resets its selection to the stored position. It then reports the settings icon
 * as a removal request and any other tap as a selection. The owner must call setSpinner and
 * setSelectedPosition for each row, since onClick depends on both.
 */
package com.landavex.heehaw.views.home;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.ClosingPropmptSpinner;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.landavex.hmp.release.R;

public class SpinnerNumberItemView extends RelativeLayout implements View.OnClickListener
{
    private TextView numberView;
    private TextView nameView;
    private ImageView settingsIcon;

    /**
     * Null until setListener runs. Without it, clicks are ignored entirely, including the spinner
     * reset.
     */
    private TwilioNumberActionListener listener;

    private TwilioPhoneNumber phoneNumber;
    private Spinner spinner;
    private int selectedPosition;

    public SpinnerNumberItemView(Context context)
    {
        this(context, null);
    }

    public SpinnerNumberItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public SpinnerNumberItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
        setupListeners();
    }

    public void setListener(TwilioNumberActionListener listener)
    {
        this.listener = listener;
    }

    public void initView()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_number_item, this, true);
        setBackgroundResource(R.drawable.selector_spinner_phone);

        numberView = (TextView) findViewById(R.id.view_spinner_number_item_textview_number);
        nameView = (TextView) findViewById(R.id.view_spinner_number_item_textview);
        settingsIcon = (ImageView) findViewById(R.id.view_spinner_number_item_iv_settings);
    }

    public void setNumber(TwilioPhoneNumber number)
    {
        this.phoneNumber = number;
        updateView();
    }

    public void setupListeners()
    {
        // One handler serves both the whole row and the settings icon, and it tells them apart by
        // view id in onClick.
        setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
    }

    public void updateView()
    {
        setEnabled(!phoneNumber.isExpired());

        if (phoneNumber.isExpired())
        {
            settingsIcon.setVisibility(INVISIBLE);
        }
        else
        {
            settingsIcon.setVisibility(VISIBLE);
        }
        numberView.setText(phoneNumber.getPhoneNumber());
        // The name text is only written when a non-empty settings name exists. Otherwise nameView
        // keeps whatever text it already had.
        if (phoneNumber.getNumberSettings() != null && !TextUtils.isEmpty(phoneNumber.getNumberSettings().getName()))
            nameView.setText(phoneNumber.getNumberSettings().getName());
    }

    @Override
    public void onClick(View v)
    {
        // Once past this check, the spinner must have been set via setSpinner and must be a
        // ClosingPropmptSpinner, or the casts below fail.
        if (listener == null)
            return;

        ((ClosingPropmptSpinner)spinner).onDetachedFromWindow();
        ((ClosingPropmptSpinner)spinner).onAttachedToWindow();

        // Puts the spinner back on the stored position, which is 0 if setSelectedPosition was
        // never called, before the listener handles the tap.
        spinner.setSelection(selectedPosition);

        // The settings icon's id maps to onNumberRemoved. Every other source, in practice the row
        // itself, maps to onNumberSelected.
        switch (v.getId())
        {
            case R.id.view_spinner_number_item_iv_settings:
                listener.onNumberRemoved(phoneNumber);
                break;

            default:
                listener.onNumberSelected(phoneNumber);
                break;
        }
    }

    public void setSpinner(Spinner s)
    {
        spinner = s;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
    }
}
