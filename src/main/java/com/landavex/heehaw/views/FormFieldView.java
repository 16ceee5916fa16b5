/*
 * Labelled input row: a label text view and an edit text laid out horizontally with a weight sum
 * of 2. The constructor inflates the views first, then reads the label from the attributes and
 * writes it into labelView. That is why readAttributes must come after initViews.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.StyleableAttrs;
import com.landavex.hmp.release.R;

public class FormFieldView extends LinearLayout {

    private TextView labelView;
    private EditText inputView;

    private String label;

    public FormFieldView(Context context) {
        this(context, null);
    }

    public FormFieldView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        readAttributes(attrs);
        bindListeners();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_form_field, this, true);

        this.setOrientation(HORIZONTAL);
        this.setWeightSum(2);

        labelView = (TextView) findViewById(R.id.view_form_field_textview_label);
        inputView = (EditText) findViewById(R.id.view_form_field_edittext_input);
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext()
                .obtainStyledAttributes(attributeSet, StyleableAttrs.formFieldAttrs, 0, 0);
        // Index 0 is the first attribute in StyleableAttrs.formFieldAttrs. If it is absent, or the
        // view is built in code with null attrs, label is null and the label shows empty text.
        label = typedArray.getString(0);
        typedArray.recycle();

        updateLabel();
    }

    public void bindListeners() {

    }

    public void updateLabel() {
        labelView.setText(label);
    }
}
