/*
 * TextWatcher that forwards every edit of MenuRightSearchView's EditText to its
 * SearchQueryListener, and puts the search hint back when the field becomes empty.
 */
package com.landavex.heehaw.views.menu;

import android.text.Editable;
import android.text.TextWatcher;

import com.landavex.hmp.release.R;

class SearchTextWatcher
        implements TextWatcher {
    
    final MenuRightSearchView searchView;
    
    SearchTextWatcher(MenuRightSearchView menuRightSearchView) {
        searchView = menuRightSearchView;
    }
    
    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    
    }
    
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Passes the whole current text, not just the changed range, so typing a third letter
        // after "an" delivers "ann". The listener is read on each call, so a listener registered
        // late still receives later edits.
        if (searchView.listener != null
                && charSequence != null) {
            searchView.listener.onQueryChanged(charSequence.toString());
        }
        // When the field empties, for example after the last character is deleted, the search hint
        // is re-applied; this happens even when no listener is set.
        if (charSequence != null
                && charSequence.length() == 0) {
            searchView.searchEditText.setHint(R.string.search_contact);
        }
    }
    
    @Override
    public void afterTextChanged(Editable editable) {
    
    }
    
}
