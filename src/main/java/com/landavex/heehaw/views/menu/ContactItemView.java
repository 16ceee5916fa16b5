/*
 * Row view that inflates a contact-item layout into itself and keeps a handle on its name text.
 * The three constructors chain down to the style-taking one, which inflates the layout before
 * wiring listeners, so listener setup can rely on the child views existing.
 */
package com.landavex.heehaw.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.views.contacts.ContactItemListener;
import com.landavex.hmp.release.R;

public class ContactItemView
        extends RelativeLayout
        implements View.OnClickListener {
    
    private TextView        nameView;
    private ContactItemListener listener;
    
    public ContactItemView(Context context) {
        this(context, null);
    }
    
    public ContactItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public ContactItemView(Context context, AttributeSet attrs, int defStyle) {
        // super runs first so getContext() is available to initViews.
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }
    
    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view and
     * findViewById on this finds the name TextView.
     */
    public void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_contact_item, this, true);
        
        this.setGravity(RelativeLayout.CENTER_VERTICAL);
        nameView = (TextView) this.findViewById(R.id.view_contact_item_textview_name);
        
    }
    
    public void setupListeners() {
    }
    
    @Override
    public void onClick(View view) {
        if (this.listener != null) {
        }
    }
    
}
