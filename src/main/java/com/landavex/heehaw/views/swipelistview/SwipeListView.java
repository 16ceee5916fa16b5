package com.landavex.heehaw.views.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Contact list whose rows keep their actions in view. offsetLeft is the width a row's front part
 * keeps when its actions are revealed; the rows here show their actions without swiping.
 */
public class SwipeListView extends ListView {

    private float offsetLeft;

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    public float getOffsetLeft() {
        return offsetLeft;
    }
}
