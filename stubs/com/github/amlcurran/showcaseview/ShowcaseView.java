// Stand-in for the obfuscated ShowcaseView (built by y): a plain overlay over the activity's
// window that dims it, rings its target (a(target)), holds the views added into it, and takes
// the touches meant for the screen below. Its button hides it, as b() does; d() hides the button.
// The style's android:background, when it sets one, replaces the default dim colour.
package com.github.amlcurran.showcaseview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.a.a_2;

public class ShowcaseView extends RelativeLayout {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Button button;
    private final int backgroundColor;
    private a_2 target = a_2.a;

    ShowcaseView(Context context, int styleRes) {
        super(context);
        TypedArray style = context.obtainStyledAttributes(styleRes, new int[] {android.R.attr.background});
        backgroundColor = style.getColor(0, 0xB3000000);
        style.recycle();
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(4 * density);
        ringPaint.setColor(0xFFFFFFFF);
        setClickable(true);

        button = new Button(context);
        button.setText(android.R.string.ok);
        button.setOnClickListener(new HideClickListener(this));
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(button, params);
    }

    /** Points the overlay at the target. */
    public void a(a_2 target) {
        this.target = target;
        invalidate();
    }

    /** Hides the overlay and takes it off the window. */
    public void b() {
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Hides the overlay's own button. */
    public void d() {
        button.setVisibility(GONE);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        Point point = target.a();
        if (point != null) {
            int[] location = new int[2];
            getLocationInWindow(location);
            canvas.drawCircle(point.x - location[0], point.y - location[1],
                    48 * getResources().getDisplayMetrics().density, ringPaint);
        }
        super.dispatchDraw(canvas);
    }

    private static class HideClickListener implements View.OnClickListener {
        private final ShowcaseView owner;

        HideClickListener(ShowcaseView owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View view) {
            owner.b();
        }
    }
}
