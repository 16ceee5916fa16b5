/*
 * Runs a two-slide chat tutorial on top of a ShowcaseView overlay. start creates the overlay and
 * then shows the slide in currentSlide, which is 0 on a new controller. Each slide inflates its
 * own layout and wires its buttons to listener classes that call onNextClicked, onPreviousClicked
 * or finish. It then swaps its view into the overlay in place of the previous slide's view. finish
 * saves a done flag in preferences, releases the overlay and tells the callback. showSlide needs
 * the overlay that start creates, so start is the entry point.
 */
package com.landavex.heehaw.j;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.y;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.hmp.release.R;

public class ChatTutorialController {

    private Activity activity;
    private ShowcaseView showcaseView;
    private TutorialCallback callback;
    /**
     * The slide view now in the overlay, kept so that the next slide can remove it before adding
     * its own.
     */
    private View slideView;
    /**
     * Index of the shown slide, 0 on a new controller and moved by one at a time. Only 0 and 1
     * have slide content.
     */
    private int currentSlide;

    public ChatTutorialController(Activity activity, TutorialCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        createShowcase();
        showSlide(currentSlide);
    }

    private void showSlide(int slide) {
        // Slide 0 is shown by start and again when going back from slide 1, which is why the old
        // slide view is removed before a new one is inflated.
        switch (slide) {
            case 0:
                if (showcaseView != null) {
                    showcaseView.a(com.github.amlcurran.showcaseview.a.a_2.a);
                }
                if (showcaseView != null && slideView != null) {
                    showcaseView.removeView(slideView);
                }
                // The slide fills the overlay and is centred in it.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                slideView = View.inflate(activity, R.layout.tutorial_chat_1, null);
                slideView.setLayoutParams(lp);
                ImageView rightArrow = (ImageView) slideView.findViewById(R.id.tutorial_right_arrow);
                rightArrow.setOnClickListener(new ChatRightArrowListener(this));
                Button nextButton = (Button) slideView.findViewById(R.id.tutorial_next_bt);
                nextButton.setOnClickListener(new ChatNextListener(this));
                TextView skipText = (TextView) slideView.findViewById(R.id.tutorial_skip_tv);
                skipText.setOnClickListener(new ChatSkipListener(this));
                showcaseView.addView(slideView);
                break;
            case 1:
                if (showcaseView != null && slideView != null) {
                    showcaseView.removeView(slideView);
                }
                // Slide 1 fills the overlay without the centring rule and has its own layout, with
                // a left arrow for going back and a button that finishes.
                lp = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                slideView = View.inflate(activity, R.layout.tutorial_chat_2, null);
                slideView.setLayoutParams(lp);
                // Top padding of 250 dp, converted to pixels by AppUtils.dpToPx, pushes the slide
                // content down.
                slideView.setPadding(0, AppUtils.dpToPx(activity, 250), 0, 0);
                ImageView leftArrow = (ImageView) slideView.findViewById(R.id.tutorial_left_arrow);
                leftArrow.setOnClickListener(new ChatLeftArrowListener(this));
                Button button = (Button) slideView.findViewById(R.id.tutorial_next_bt);
                button.setOnClickListener(new ChatFinishListener(this));
                // Unlike slide 0, this slide passes the view with id
                // fragment_chat_list_heehawid_et to the overlay before re-adding the slide view.
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.fragment_chat_list_heehawid_et,
                        activity));
                showcaseView.addView(slideView);
                break;
        }
    }

    /**
     * Saves "tutorialChatActivationDone" as true with commit, which writes at once, so the flag is
     * stored before the callback runs. The null check means a second call skips the overlay step
     * but still saves the flag and calls the callback again.
     */
    final void finish() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("tutorialChatActivationDone", true);
        editor.commit();
        if (showcaseView != null) {
            showcaseView.b();
            showcaseView = null;
        }
        callback.onTutorialFinished();
    }

    /**
     * Builds the overlay with the custom showcase theme and stores it in showcaseView as well as
     * returning it; start does not use the returned value.
     */
    protected ShowcaseView createShowcase() {
        y builder = new y(activity, true);
        showcaseView = builder.a(R.style.CustomShowcaseTheme)
                .a();
        showcaseView.d();
        return showcaseView;
    }

    /**
     * Lowers the index before showing; the view argument is unused, and the arrow listener passes
     * null.
     */
    public void onPreviousClicked(View view) {
        showSlide(--currentSlide);
    }

    /**
     * Raises the index before showing; for example, from slide 0 this shows slide 1.
     */
    public void onNextClicked(View view) {
        showSlide(++currentSlide);
    }

}
