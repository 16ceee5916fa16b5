// Stand-in for ShowcaseView's obfuscated builder y (ShowcaseView.Builder(Activity, boolean)):
// a(target) sets the target, a(styleRes) the style, a() builds the overlay and puts it over the
// activity's window. The boolean (the library's newer look) makes no difference here.
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.a.a_2;

public class y {

    private final Activity activity;
    private a_2 target = a_2.a;
    private int styleRes;

    public y(Activity activity, boolean useNewStyle) {
        this.activity = activity;
    }

    public y a(a_2 target) {
        this.target = target;
        return this;
    }

    public y a(int styleRes) {
        this.styleRes = styleRes;
        return this;
    }

    public ShowcaseView a() {
        ShowcaseView view = new ShowcaseView(activity, styleRes);
        view.a(target);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }
}
