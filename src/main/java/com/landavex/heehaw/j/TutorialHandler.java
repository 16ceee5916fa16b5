/*
 * Drives a four-slide app tutorial drawn over a ShowcaseView overlay, and is the base that
 * ChatTutorialHandler extends. showTutorial inflates one shared slide view, looks up its title,
 * icon, arrows, skip text and next button, wires the arrows and skip text to listener classes, and
 * shows currentSlide. Every later slide reuses that same view: showSlide changes text, visibility
 * and the highlighted view id, then re-adds the view to the overlay. nextSlide and previousSlide
 * move currentSlide by one, and finish saves the done flag, drops the overlay and notifies the
 * callback. Subclasses override showSlide, finish and the empty onSlideShown hook.
 */
package com.landavex.heehaw.j;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.y;
import com.landavex.hmp.release.R;

public class TutorialHandler {

    /**
     * The one slide view inflated by showTutorial; each showSlide call removes and re-adds this
     * same view.
     */
    protected View slideView;
    protected Activity activity;
    protected TextView titleText;
    protected ImageView iconView;
    /**
     * Created lazily by slide 0 and set to null by finish; the remaining slides expect it to
     * already exist.
     */
    protected ShowcaseView showcaseView;
    protected final TutorialCallback callback;
    protected TextView skipText;
    /**
     * 0 by default, and a subclass may set it before showTutorial. Only 0 to 3 have slide content
     * here.
     */
    protected int currentSlide;
    protected ImageView leftArrow;
    protected ImageView rightArrow;
    protected Button nextButton;

    public TutorialHandler(Activity activity, TutorialCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Must run before showSlide, nextSlide or previousSlide, because those use the view fields set
     * here. The slide fills the overlay and is centred in it.
     */
    public void showTutorial() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        slideView = View.inflate(activity, R.layout.tutorial1, null);
        slideView.setLayoutParams(lp);
        titleText = (TextView) slideView.findViewById(R.id.tutorial_main_text);
        skipText = (TextView) slideView.findViewById(R.id.tutorial_skip_tv);
        skipText.setOnClickListener(new TutorialSkipListener(this));

        leftArrow  = (ImageView) slideView.findViewById(R.id.tutorial_left_arrow);
        leftArrow.setOnClickListener(new TutorialLeftArrowListener(this));

        rightArrow = (ImageView) slideView.findViewById(R.id.tutorial_right_arrow);
        rightArrow.setOnClickListener(new TutorialRightArrowListener(this));

        // The next button gets its listener in showSlide rather than here, because its role
        // changes from start to got-it.
        nextButton = (Button) slideView.findViewById(R.id.tutorial_next_bt);
        iconView = (ImageView) slideView.findViewById(R.id.tutorial_main_icon);

        showSlide(currentSlide);
    }

    /**
     * Saves "tutorialDone" with commit, so the flag is stored before the callback runs. The null
     * check keeps a repeated call from touching the overlay again.
     */
    protected void finish() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("tutorialDone", true);
        editor.commit();
        if (showcaseView != null) {
            showcaseView.b();
            showcaseView = null;
        }
        callback.onTutorialFinished();
    }

    /**
     * Both step methods change the index first and then show it; for example, previous from slide
     * 2 shows slide 1.
     */
    protected void previousSlide() {
        currentSlide--;
        showSlide(currentSlide);
    }

    protected void nextSlide() {
        currentSlide++;
        showSlide(currentSlide);
    }

    /**
     * Slide 0 shows only the start button, with the title hidden and the arrows invisible. Slides
     * 1 and 2 show the title and both arrows. Slide 3 hides the right arrow and turns the next
     * button into got-it.
     */
    protected void showSlide(int slide) {
        Log.d("TutorialHandler", "Displaying slide " + slide);
        if (slide != 0) {
            titleText.setVisibility(TextView.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        onSlideShown(slide);
        switch (slide) {
            case 0:
                // On first entry the overlay is created with no target. When coming back from
                // slide 1, only the old slide view is removed before it is re-added.
                if (showcaseView != null) {
                    showcaseView.removeView(slideView);
                } else {
                    showcaseView = createShowcase(null);
                }
                nextButton.setOnClickListener(new TutorialStartListener(this));
                nextButton.setText(activity.getString(R.string.start_tutorial));
                nextButton.setVisibility(Button.VISIBLE);
                titleText.setVisibility(View.GONE);
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
                showcaseView.addView(slideView);
                break;
            case 1:
                // Each middle slide removes the view, passes a bottom-bar action view id to the
                // overlay, updates the title and re-adds the view.
                showcaseView.removeView(slideView);
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.view_bottom_bar_center_action,
                        activity));
                titleText.setText(activity.getString(R.string.tutorial_second_slide));//Adjust the text accordingly.
                showcaseView.addView(slideView);
                break;
            case 2:
                showcaseView.removeView(slideView);
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.view_bottom_bar_right_action,
                        activity));
                titleText.setText(activity.getString(R.string.tutorial_third_slide));//Adjust the text accordingly.
                showcaseView.addView(slideView);
                break;
            case 3:
                showcaseView.removeView(slideView);
                // The last slide swaps the start listener for the got-it listener, so the button
                // now ends the tutorial.
                nextButton.setText(activity.getString(R.string.tutorial_got_it));
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new TutorialGotItListener(this));
                rightArrow.setVisibility(View.INVISIBLE);
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.view_action_bar_right_imageview2_toggle,
                        activity));
                titleText.setText(activity.getString(R.string.tutorial_fourth_slide));//Adjust the text accordingly.
                showcaseView.addView(slideView);
                break;
        }
    }

    /**
     * Hook called with the slide index before the slide's content changes; it does nothing here.
     */
    protected void onSlideShown(int slide) {

    }

    /**
     * With a target, the target is given to the builder before the theme; without one, only the
     * theme is given. The result is stored in showcaseView and also returned, so the callers'
     * assignment repeats that store.
     */
    protected ShowcaseView createShowcase(com.github.amlcurran.showcaseview.a.a_2 target) {
        if (target != null) {
            y builder = new y(activity, true);
            showcaseView = builder.a(target)
                    .a(R.style.CustomShowcaseTheme)
                    .a();
        } else {
            y builder = new y(activity, true);
            showcaseView = builder.a(R.style.CustomShowcaseTheme)
                    .a();
        }
        showcaseView.d();
        return showcaseView;
    }

}
