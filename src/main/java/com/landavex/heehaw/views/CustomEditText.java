/*
 * EditText that always reports itself as a text editor and as text-selectable, whatever the base
 * class would report.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);

    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Returning true lets the input method framework treat this view as an editor it can connect
     * to.
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean isTextSelectable() {
        return true;
    }

}
