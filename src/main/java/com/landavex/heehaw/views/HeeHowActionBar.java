/*
 * Single action bar that switches between screen modes: back or drawer icon with a title, title
 * with subtitle, number spinner, done button, search field, and one or two right icons. Every show
 * method first calls resetViews, which restores the default click handlers, hides all parts and
 * clears the search text. The method then reveals the parts its mode needs, stores titleResId and
 * doneTextResId, and calls updateTexts to turn them into text. Default clicks go through onClick
 * to the PhoneNumberPickerListener, and modes that install helper listeners override this until
 * the next reset.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.adapters.SpinnerNumberAdapter;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class HeeHowActionBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Fields without private are reachable by other classes in this package, such as the helper
     * listeners constructed with this bar.
     */
    ImageView secondaryRightIcon;
    /**
     * These ids persist across modes: a show method that sets no new id leaves the old one.
     * Because updateTexts skips 0, text set directly survives.
     */
    private int titleResId;
    private int doneTextResId;
    ImageView rightIcon;
    TextView titleView;
    private TextView subtitleView;
    private ImageView secondOptionIcon;
    EditText searchView;
    private View leftToggleContainer;
    private ImageView navigationIcon;
    private ClosingPropmptSpinner spinner;
    private TwilioNumberActionListener spinnerListener;
    TextView doneView;
    private PhoneNumberPickerListener actionBarListener;
    PhoneNumberActionListener inputListener;
    ActionBarItemListener optionListener;


    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Replaces the shown title with text, keeping the current mode. The title resource is dropped,
     * so updateTexts no longer overwrites the text.
     */
    public void showTitle(String title) {
        setTitleResId(0);
        titleView.setVisibility(View.VISIBLE);
        setTitle(title);
    }

    public void setDoneResId(int doneTextResId) {
        this.doneTextResId = doneTextResId;
    }

    /**
     * Changes only the image; visibility and the current mode are left as they are.
     */
    public void setNavigationDrawerIcon() {
        navigationIcon.setImageResource(R.drawable.s01_navigation_drawer);
    }

    public HeeHowActionBar(Context context) {
        this(context, null);
    }

    public HeeHowActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeeHowActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews();
        bindClickListeners();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_action_bar, this, true);

        leftToggleContainer = findViewById(R.id.view_action_bar_left_ll_toggle);
        navigationIcon = (ImageView) findViewById(R.id.view_action_bar_left_imageview_toggle);
        rightIcon = (ImageView) findViewById(R.id.view_action_bar_right_imageview_toggle);
        secondaryRightIcon = (ImageView) findViewById(R.id.view_action_bar_right_imageview2_toggle);
        spinner = (ClosingPropmptSpinner) findViewById(R.id.view_action_bar_spinner);
        secondOptionIcon = (ImageView) findViewById(R.id.view_action_bar_right_imageview_secondoption);
        titleView = (TextView) findViewById(R.id.view_action_bar_textview_title);
        subtitleView = (TextView) findViewById(R.id.view_action_bar_textview_subtitle);
        doneView = (TextView) findViewById(R.id.view_action_bar_textview_done);
        searchView = (EditText) findViewById(R.id.view_action_bar_search);
        // Added once here. addTextChangedListener accumulates watchers, so adding it in a show
        // method would stack duplicates.
        searchView.addTextChangedListener(new SearchTextWatcher(this));
    }

    public void bindClickListeners() {
        navigationIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        leftToggleContainer.setOnClickListener(this);
        titleView.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    public void showBackWithTitleResId(int resId) {
        resetViews();

        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        setTitleResId(resId);
        updateTexts();
    }

    /**
     * showTitle zeroes titleResId, so the following updateTexts leaves the given string in place
     * instead of restoring an older resource title.
     */
    public void showBackWithTitle(String title) {
        resetViews();

        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        showTitle(title);
        updateTexts();
    }

    public void showPhoneNumberSpinner(ArrayList<TwilioPhoneNumber> phoneNumbers, TwilioNumberActionListener listener) {
        resetViews();

        spinnerListener = listener;
        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        spinner.setVisibility(View.VISIBLE);
        // The adapter receives the listener and the spinner itself; resetSpinner later asks it to
        // release that callback.
        spinner.setAdapter(new SpinnerNumberAdapter(getContext(), phoneNumbers, spinnerListener, spinner));

        // Preselects the stored number by list equality; indexOf relies on TwilioPhoneNumber's
        // equals to find it in phoneNumbers.
        if (HeeHaw.getDataStore().getSelectedPhoneNumber(getContext()) != null) {
            spinner.setSelection(phoneNumbers.indexOf(HeeHaw.getDataStore().getSelectedPhoneNumber(getContext())));
        }

        updateTexts();
    }

    public void showTitleResId(int resId) {
        resetViews();

        titleView.setVisibility(View.VISIBLE);
        // Unlike the other modes, the navigation icon becomes GONE here, the only case where
        // isNavigationHidden reports true after a mode switch.
        navigationIcon.setVisibility(View.GONE);
        setTitleResId(resId);
        updateTexts();
    }

    public void showTitleSubtitle(String title, String subtitle, int iconRes) {
        resetViews();

        titleView.setVisibility(View.VISIBLE);
        subtitleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        rightIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        rightIcon.setImageResource(iconRes);

        showTitle(title);
        // The subtitle is set directly, with no resource id. resetViews hides it on the next mode
        // switch but does not clear its text.
        subtitleView.setText(subtitle);
        updateTexts();
    }

    public void showPhoneNumberSpinnerWithIcon(ArrayList<TwilioPhoneNumber> phoneNumbers,
                                               TwilioNumberActionListener listener, int iconResId) {
        // Unlike the other spinner mode, the title stays hidden from resetViews and updateTexts is
        // not called. Only the spinner, the drawer icon and the right icon show.
        resetViews();
        bindClickListeners();
        spinnerListener = listener;

        rightIcon.setVisibility(View.VISIBLE);
        rightIcon.setImageResource(iconResId);

        spinner.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_navigation_drawer);

        spinner.setAdapter(new SpinnerNumberAdapter(getContext(), phoneNumbers, spinnerListener, spinner));

        if (HeeHaw.getDataStore().getSelectedPhoneNumber(getContext()) != null) {
            spinner.setSelection(phoneNumbers.indexOf(HeeHaw.getDataStore().getSelectedPhoneNumber(getContext())));
        }
    }

    public void showDrawerWithTitle(int titleResId) {
        resetViews();

        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_navigation_drawer);
        // A negative id clears the title to an empty string. An id of 0 is stored but skipped by
        // updateTexts, so showDrawerWithTitle(0) after showBackWithTitle("Inbox") still shows
        // Inbox.
        if (titleResId >= 0) {
            setTitleResId(titleResId);
        } else {
            showTitle("");
        }
        updateTexts();
    }

    public void showDoneAction(int resId, int doneResId, ActionBarItemListener listener) {
        resetViews();

        // A doneResId of 0 hides the done button; any other value shows it, and updateTexts loads
        // its text. The done view's default handler is replaced by a button listener bound to the
        // given ActionBarItemListener until the next resetViews.
        if (doneResId == 0) {
            doneView.setVisibility(GONE);
        } else {
            doneView.setVisibility(View.VISIBLE);
        }

        doneView.setOnClickListener(new ActionBarButtonListener(this, listener));
        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        setTitleResId(resId);
        setDoneResId(doneResId);
        updateTexts();
    }

    public void showSearchField(int resId, PhoneNumberActionListener listener, int inputType) {
        resetViews();

        setTitleResId(resId);
        searchView.setInputType(inputType);
        inputListener = listener;

        rightIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        setupSearch(rightIcon);

        updateTexts();
    }

    /**
     * INVISIBLE keeps a part's space in the layout while GONE removes it; here only the second
     * option icon and the subtitle collapse. Rebinding click listeners first undoes any
     * mode-specific listener on the done view or the right icon.
     */
    private void resetViews() {
        bindClickListeners();

        secondOptionIcon.setVisibility(GONE);
        subtitleView.setVisibility(GONE);
        navigationIcon.setVisibility(INVISIBLE);
        rightIcon.setVisibility(INVISIBLE);
        spinner.setVisibility(INVISIBLE);
        titleView.setVisibility(INVISIBLE);
        doneView.setVisibility(INVISIBLE);
        searchView.setVisibility(INVISIBLE);
        // Clearing the text also notifies the search TextWatcher added in initViews.
        searchView.getText().clear();
    }

    public void showRightIconAction(boolean showNavigation, int titleResId, int iconResId,
                                    ActionBarItemListener itemListener, PhoneNumberActionListener inputListener) {
        resetViews();

        setTitleResId(titleResId);
        optionListener = itemListener;
        this.inputListener = inputListener;

        rightIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        // With showNavigation false, the icon is still made visible and keeps whatever image it
        // showed last.
        if (showNavigation) {
            navigationIcon.setImageResource(R.drawable.s01_back_android);
        }
        rightIcon.setImageDrawable(getResources().getDrawable(iconResId));
        // The right icon switches from the default onClick route to the primary helper listener,
        // and the search toggle moves to the second option icon.
        rightIcon.setOnClickListener(new ActionBarPrimaryClickListener(this));

        setupSearch(secondOptionIcon);
        updateTexts();
    }

    /**
     * An id of 0 leaves the current text untouched, which is how strings set through showTitle
     * survive this call.
     */
    public void updateTexts() {
        if (titleResId != 0) {
            titleView.setText(getContext().getString(titleResId));
        }

        if (doneTextResId != 0) {
            doneView.setText(getContext().getString(doneTextResId));
        }
    }

    /**
     * The key listener is replaced on each call; the one TextWatcher is added by initViews.
     */
    private void setupSearch(ImageView icon) {
        icon.setVisibility(View.VISIBLE);
        icon.setImageResource(R.drawable.s01_search);
        icon.setOnClickListener(new ActionBarSearchToggleListener(this));
        searchView.setOnKeyListener(new ActionBarSearchKeyListener(this));
    }

    @Override
    public void onClick(View v) {
        // Reached only for views still bound to this bar, and every click is dropped when no
        // PhoneNumberPickerListener is registered. The left icon and its container both map to the
        // left action, the right icon and the done text to the right action, and the title to
        // cancel.
        if (actionBarListener != null) {
            switch (v.getId()) {
                case R.id.view_action_bar_left_imageview_toggle:
                case R.id.view_action_bar_left_ll_toggle:
                    actionBarListener.onLeftActionClicked();
                    break;
                case R.id.view_action_bar_right_imageview_toggle:
                case R.id.view_action_bar_textview_done:
                    actionBarListener.onRightActionClicked();
                    break;
                case R.id.view_action_bar_textview_title:
                    actionBarListener.onCancel();
                default:
                    break;
            }
        }
    }

    public void setActionBarListener(PhoneNumberPickerListener listener) {
        this.actionBarListener = listener;
    }

    /**
     * Drops the spinner listener held here and asks the installed adapter to release its callback.
     * The cast matches the SpinnerNumberAdapter type the show methods install.
     */
    public void resetSpinner() {
        spinnerListener = null;
        if (spinner != null) {
            if (spinner.getAdapter() != null) {
                ((SpinnerNumberAdapter) spinner.getAdapter()).releaseCallback();
            }
        }
    }

    public void setNavigationTranslationX(float x) {
        navigationIcon.setTranslationX(x);
    }

    /**
     * Only GONE or a missing icon counts as hidden; INVISIBLE, as set by resetViews, still returns
     * false.
     */
    public boolean isNavigationHidden() {
        if (navigationIcon == null || navigationIcon.getVisibility() == GONE) {
            return true;
        }
        return false;
    }

    public void showIconAction(int titleResId, int iconResId,
                               ActionBarItemListener itemListener,
                               PhoneNumberActionListener inputListener) {
        resetViews();

        setTitleResId(titleResId);
        optionListener = itemListener;
        this.inputListener = inputListener;

        rightIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        navigationIcon.setVisibility(View.VISIBLE);
        navigationIcon.setImageResource(R.drawable.s01_back_android);
        rightIcon.setImageDrawable(getResources().getDrawable(iconResId));
        // Same layout as showRightIconAction with showNavigation true, except that the right icon
        // routes to the secondary helper listener.
        rightIcon.setOnClickListener(new ActionBarSecondaryClickListener(this));

        setupSearch(secondOptionIcon);
        updateTexts();
    }

    public void showTwoIconActions(int titleResId, int primaryIcon, int secondaryIcon,
                                   ActionBarItemListener itemListener,
                                   PhoneNumberActionListener inputListener) {
        resetViews();

        setTitleResId(titleResId);
        optionListener = itemListener;
        this.inputListener = inputListener;

        rightIcon.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        // The navigation icon is shown without setting an image, so it keeps the last one
        // assigned.
        navigationIcon.setVisibility(View.VISIBLE);

        // Both right icons end up GONE after their image and listener are set, so neither takes
        // space or receives taps until a caller makes it visible.
        rightIcon.setVisibility(GONE);
        rightIcon.setImageDrawable(getResources().getDrawable(primaryIcon));
        rightIcon.setOnClickListener(new ActionBarTertiaryClickListener(this));

        secondaryRightIcon.setVisibility(GONE);
        secondaryRightIcon.setImageDrawable(getResources().getDrawable(secondaryIcon));
        secondaryRightIcon.setOnClickListener(new ActionBarAltClickListener(this));

        setupSearch(secondOptionIcon);
        updateTexts();
    }


}
