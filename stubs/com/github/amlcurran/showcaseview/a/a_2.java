// Stand-in for ShowcaseView's obfuscated Target type a.a_2: a() is the point to show, in window
// coordinates, or null for none; the field a is the target that shows nothing (Target.NONE).
package com.github.amlcurran.showcaseview.a;

import android.graphics.Point;

public interface a_2 {

    a_2 a = new NoTarget();

    Point a();

    class NoTarget implements a_2 {
        @Override
        public Point a() {
            return null;
        }
    }
}
