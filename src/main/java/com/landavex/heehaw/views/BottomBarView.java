/*
 * Base bottom bar holding three image actions: left, center and right. The constructor runs
 * initViews, readAttributes and bindClickListeners in that order, so the three image fields exist
 * before listeners are attached. A subclass that overrides initViews must assign all three, or
 * binding throws. Each action gets its own listener object built with this bar. The listener set
 * through setListener sits in a package-visible field that same-package classes can read.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landavex.hmp.release.R;

public class BottomBarView extends RelativeLayout {

    BottomBarTabListener listener;

    protected ImageView leftActionView;
    protected ImageView centerActionView;
    protected ImageView rightActionView;

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        readAttributes(attrs);
        bindClickListeners();
    }

    public void setListener(BottomBarTabListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the attribute set and only calls the onAttributesRead hook, which a subclass may
     * override.
     */
    private void readAttributes(AttributeSet attributeSet) {
        onAttributesRead();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_bottom_bar, this, true);

        leftActionView = (ImageView) findViewById(R.id.view_bottom_bar_left_action);
        rightActionView = (ImageView) findViewById(R.id.view_bottom_bar_right_action);
        centerActionView = (ImageView) findViewById(R.id.view_bottom_bar_center_action);
    }

    public void bindClickListeners() {
        leftActionView.setOnClickListener(new BottomBarFirstClickListener(this));
        centerActionView.setOnClickListener(new BottomBarSecondClickListener(this));
        rightActionView.setOnClickListener(new BottomBarThirdClickListener(this));
    }

    public void onAttributesRead() {

    }
}
