// Stand-in for ShowcaseView's obfuscated view target a.c_2 (ViewTarget(int viewId, Activity)):
// the centre of the activity's view with that id, in window coordinates, or null while it is
// not there.
package com.github.amlcurran.showcaseview.a;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

public class c_2 implements a_2 {

    private final int viewId;
    private final Activity activity;

    public c_2(int viewId, Activity activity) {
        this.viewId = viewId;
        this.activity = activity;
    }

    @Override
    public Point a() {
        View view = activity.findViewById(viewId);
        if (view == null) {
            return null;
        }
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
