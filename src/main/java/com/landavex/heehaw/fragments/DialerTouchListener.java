/*
 * Hides the soft keyboard when the number field is touched, so that only the on-screen keypad is
 * used for input.
 */
package com.landavex.heehaw.fragments;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

//hides the keyboard on this fragment, used  in dialer to remove keyboard
class DialerTouchListener implements View.OnTouchListener{

    final DialerFragment outerFragment;

    DialerTouchListener(DialerFragment outerFragment) {
        this.outerFragment = outerFragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes the event to the view's own handling first so the cursor still moves; returning
        // true then marks the touch as consumed.
        v.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager)v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm!=null)imm.hideSoftInputFromWindow(v.getWindowToken(),0);
        return(true);
    }
}
