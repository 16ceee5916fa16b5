/*
 * Vertical tile showing an OptionItem's title and icon, both given as resource ids. The
 * constructors inflate the layout into this LinearLayout and find the title and icon views.
 * setOptionItem stores the item and renders it at once through updateViews.
 */
package com.landavex.heehaw.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.OptionItem;
import com.landavex.hmp.release.R;

public class OptionItemView
        extends LinearLayout {
    
    private TextView titleView;
    private ImageView iconView;
    private OptionItem optionItem;
    
    public OptionItemView(Context context) {
        this(context, null);
    }
    
    public OptionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public OptionItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }
    
    public void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_option_item, this, true);
        
        // Orientation is set in code after super, so the children stack vertically whatever
        // orientation the attrs gave.
        this.setOrientation(LinearLayout.VERTICAL);
        titleView = (TextView) this.findViewById(R.id.view_option_item_textview);
        iconView = (ImageView) this.findViewById(R.id.view_option_item_imageview);
        
    }
    
    public void setupListeners() {
    
    }
    
    /**
     * Needs optionItem to be set first. getTextId must be a valid string resource id, or getString
     * throws Resources.NotFoundException.
     */
    public void updateViews() {
        titleView.setText(getContext().getString(optionItem.getTextId()));
        iconView.setImageResource(optionItem.getDrawableId());
    }
    
    public void setOptionItem(OptionItem optionItem) {
        this.optionItem = optionItem;
        updateViews();
    }
}
