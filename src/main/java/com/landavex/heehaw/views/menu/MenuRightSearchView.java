/*
 * White search panel holding an EditText whose text changes are relayed to a SearchQueryListener.
 * Construction inflates the layout, then attaches a SearchTextWatcher that reads this view's
 * listener and searchEditText fields directly, which is why both are package-private. The listener
 * can be set or replaced after construction, because the watcher looks it up on every change.
 */
package com.landavex.heehaw.views.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.landavex.hmp.release.R;

public class MenuRightSearchView
        extends RelativeLayout {
    
    EditText            searchEditText;
    SearchQueryListener listener;
    
    public void setSearchListener(SearchQueryListener listener) {
        this.listener = listener;
    }
    
    public MenuRightSearchView(Context context) {
        this(context, null);
    }
    
    public MenuRightSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public MenuRightSearchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
        setupListeners();
    }
    
    public void initViews() {
        LayoutInflater.from(getContext())
                .inflate(R.layout.view_menurightsearch_view, this, true);
        
        this.setBackgroundColor(getResources().getColor(R.color.white));
        searchEditText = (EditText) this.findViewById(R.id.view_menurightsearch_view_edittext_search);
    }
    
    public void setupListeners() {
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));
    }
    
}
