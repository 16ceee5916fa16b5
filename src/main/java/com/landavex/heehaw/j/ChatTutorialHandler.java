/*
 * Adapts the shared TutorialHandler slide engine to two chat tutorials in one four-slide sequence:
 * slides 0 and 1 for chat mode, and slides 2 and 3 for the chat list. setChatMode picks the first
 * slide and then calls showTutorial, which inflates the shared slide view and shows that slide.
 * The start, arrow and got-it listeners then move through the slides or end the tutorial. finish
 * saves a done flag chosen by the mode, so each tutorial is recorded separately, then releases the
 * overlay and tells the callback.
 */
package com.landavex.heehaw.j;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class ChatTutorialHandler extends TutorialHandler {

    /**
     * Decides which preference key finish writes.
     */
    private boolean chatMode;

    public ChatTutorialHandler(Activity activity, TutorialCallback callback) {
        super(activity, callback);
    }

    /**
     * Sets the first slide before showTutorial runs: true starts at slide 0 and false at slide 2.
     * For example, false then right arrow shows slide 3.
     */
    public void setChatMode(boolean chatMode) {
        if (chatMode) {
            currentSlide = 0;
        } else {
            currentSlide = 2;
        }
        this.chatMode = chatMode;
        showTutorial();
    }

    /**
     * Key by mode: chat mode writes "tutorialChatActivationDone", the same key
     * ChatTutorialController writes, and list mode writes "tutorialChatListDone". commit stores
     * the flag before the callback runs.
     */
    @Override
    protected void finish() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        if (chatMode) {
            editor.putBoolean("tutorialChatActivationDone", true);
        } else {
            editor.putBoolean("tutorialChatListDone", true);
        }
        editor.commit();
        if (showcaseView != null) {
            showcaseView.b();
            showcaseView = null;
        }
        callback.onTutorialFinished();
    }

    @Override
    protected void showSlide(int slide) {
        Log.d("ChatTutorialHandler", "Displaying slide " + slide);
        if (slide != 0) {
            titleText.setVisibility(TextView.VISIBLE);
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.GONE);
        }
        onSlideShown(slide);
        switch (slide) {
            case 0:
                // On first entry the overlay is created with no target and the chat icon is set.
                // When coming back from slide 1, only the old slide view is removed before it is
                // re-added.
                if (showcaseView != null) {
                    showcaseView.removeView(slideView);
                } else {
                    iconView.setImageResource(R.drawable.ic_tutorial_chat);
                    showcaseView = createShowcase(null);
                }
                // Each visit to slide 0 attaches a new start listener, replacing the one set
                // before.
                nextButton.setOnClickListener(new ChatStartListener(this));
                nextButton.setText(activity.getString(R.string.start_tutorial));
                nextButton.setVisibility(Button.VISIBLE);
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(activity.getString(R.string.tutorial_chat_first_slide));
                leftArrow.setVisibility(View.INVISIBLE);
                rightArrow.setVisibility(View.INVISIBLE);
                showcaseView.addView(slideView);
                break;
            case 1:
                showcaseView.removeView(slideView);
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.fragment_chat_list_heehawid_et,
                        activity));
                titleText.setText(activity.getString(R.string.tutorial_chat_second_slide));
                nextButton.setText(activity.getString(R.string.tutorial_got_it));
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setOnClickListener(new ChatGotItListener(this));
                // The right arrow is hidden so that slide 1 is the last slide of the chat-mode
                // tutorial.
                rightArrow.setVisibility(View.INVISIBLE);
                showcaseView.addView(slideView);
                break;
            case 2:
                // The chat-list tutorial starts here. On first entry the overlay is built with the
                // tutorial_fake_view target, and that target is then passed again in either case.
                // The left arrow is hidden, so the index never drops back into the chat-mode
                // slides.
                if (showcaseView == null) {
                    showcaseView = createShowcase(new com.github.amlcurran.showcaseview.a.c_2(R.id.tutorial_fake_view, activity));
                } else {
                    showcaseView.removeView(slideView);
                }
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.tutorial_fake_view, activity));
                iconView.setImageResource(R.drawable.ic_tutorial_chat);
                titleText.setText(activity.getString(R.string.tutorial_chat_third_slide));
                leftArrow.setVisibility(View.INVISIBLE);
                showcaseView.addView(slideView);
                break;
            case 3:
                showcaseView.removeView(slideView);
                showcaseView.a(new com.github.amlcurran.showcaseview.a.c_2(R.id.tutorial_fake_view, activity));
                titleText.setText(activity.getString(R.string.tutorial_chat_fourth_slide));
                nextButton.setText(activity.getString(R.string.tutorial_got_it));
                nextButton.setVisibility(View.VISIBLE);
                // The final got-it button ends the list tutorial, and the right arrow is hidden,
                // so the index never goes past 3.
                nextButton.setOnClickListener(new ChatFinalGotItListener(this));
                rightArrow.setVisibility(View.INVISIBLE);
                showcaseView.addView(slideView);
                break;
        }
    }

}
