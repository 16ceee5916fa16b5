/*
 * Phone-style keypad that turns key taps into strings for a listener. The constructor inflates the
 * keypad and finds the twelve key views. It then reads the extraKeysEnabled attribute, hides two
 * keys when that flag is off, and makes this view the click handler for every key. onClick
 * forwards the label text of the tapped key through the StringListener, and nothing is sent until
 * setKeyListener has supplied one.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.StyleableAttrs;
import com.landavex.hmp.release.R;

public class CustomDialerVIew extends LinearLayout implements View.OnClickListener {

    private View keyOne;
    private View keyTwo;
    private View keyThree;
    private View keyFour;
    private View keyFive;
    private View keySix;
    private View keySeven;
    private View keyEight;
    private View keyNine;
    private View keyZero;
    private View keyAsterisk;
    private View keyPad;

    private boolean extraKeysEnabled;

    private StringListener keyListener;

    public CustomDialerVIew(Context context) {
        this(context, null);
    }

    public CustomDialerVIew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * readAttributes must follow initViews, because hideExtraKeys touches keyPad and keyAsterisk,
     * which exist only after inflation.
     */
    public CustomDialerVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        readAttributes(attrs);
        bindClickListeners();
    }

    private void readAttributes(AttributeSet attrs) {
        // Index 0 is the first attribute listed in StyleableAttrs.customDialerAttrs. When the view
        // is built in code, attrs is null and the default of false applies, which hides the extra
        // keys.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.customDialerAttrs, 0, 0);
        extraKeysEnabled = typedArray.getBoolean(0, false);
        typedArray.recycle();

        hideExtraKeys();
    }

    public void setKeyListener(StringListener listener) {
        this.keyListener = listener;
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_custom_dialer, this, true);

        setOrientation(LinearLayout.VERTICAL);
        setWeightSum(4);
        keyOne = findViewById(R.id.view_custom_dialer_fl_one);
        keyTwo = findViewById(R.id.view_custom_dialer_fl_two);
        keyThree = findViewById(R.id.view_custom_dialer_fl_three);
        keyFour = findViewById(R.id.view_custom_dialer_fl_four);
        keyFive = findViewById(R.id.view_custom_dialer_fl_five);
        keySix = findViewById(R.id.view_custom_dialer_fl_six);
        keySeven = findViewById(R.id.view_custom_dialer_fl_seven);
        keyEight = findViewById(R.id.view_custom_dialer_fl_eight);
        keyNine = findViewById(R.id.view_custom_dialer_fl_nine);
        keyZero = findViewById(R.id.view_custom_dialer_fl_zero);
        keyAsterisk = findViewById(R.id.view_custom_dialer_fl_asterisk);
        keyPad = findViewById(R.id.view_custom_dialer_fl_pad);
    }

    public void bindClickListeners() {
        keyOne.setOnClickListener(this);
        keyTwo.setOnClickListener(this);
        keyThree.setOnClickListener(this);
        keyFour.setOnClickListener(this);
        keyFive.setOnClickListener(this);
        keySix.setOnClickListener(this);
        keySeven.setOnClickListener(this);
        keyEight.setOnClickListener(this);
        keyNine.setOnClickListener(this);
        keyZero.setOnClickListener(this);
        keyAsterisk.setOnClickListener(this);
        keyPad.setOnClickListener(this);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden keys' space in the layout, so the other keys do
     * not shift. Nothing here makes them visible again once hidden.
     */
    public void hideExtraKeys() {
        if (!extraKeysEnabled) {
            keyPad.setVisibility(INVISIBLE);
            keyAsterisk.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (keyListener != null) {
            // Assumes every key is a ViewGroup whose child at index 1 is a TextView; a key built
            // any other way throws a ClassCastException here. The label text is sent as it is, so
            // tapping a key whose label reads 7 submits "7".
            ViewGroup viewGroup = (ViewGroup) v;
            keyListener.onTextSubmitted(((TextView) viewGroup.getChildAt(1)).getText().toString());
        }
    }
}
