/*
 * Static view that inflates the view_empty_contacts layout and marks itself clickable, so taps
 * land on it instead of passing to views beneath. The constructor also calls the setupListeners
 * and setupExtras hooks, both of which are empty.
 */
package com.landavex.heehaw.views.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.landavex.hmp.release.R;

public class EmptyContactsView extends RelativeLayout {

    public EmptyContactsView(Context context) {
        this(context, null);
    }

    public EmptyContactsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyContactsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
        setupExtras();
    }

    public void initViews(){
        LayoutInflater.from(getContext()).inflate(R.layout.view_empty_contacts, this, true);
        setClickable(true);
    }

    public void setupListeners(){

    }

    public void setupExtras(){

    }

}
