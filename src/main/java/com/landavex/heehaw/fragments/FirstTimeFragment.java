/*
 * Shows a first-time screen with two clickable views, pick-a-number and skip, whose listeners
 * forward each click to the host activity through FirstTimeCallbacks. The callbacks field is set
 * in onAttach only when the activity implements that interface, and it is cleared in onDetach.
 * Each resume also asks the host to show a fixed message.
 */
package com.landavex.heehaw.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.hmp.release.R;

//first-time screen offering to pick a phone number or skip
public class FirstTimeFragment extends BaseFragment {

    private static final String TAG = FirstTimeFragment.class.getSimpleName();

    private View pickNumberView;
    private View skipView;

    /**
     * Package-private so PickNumberClickListener and SkipClickListener can read it at click time;
     * it is null when the host does not implement FirstTimeCallbacks or after detach.
     */
    FirstTimeCallbacks callbacks;


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_first_time, container, false);
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(activity instanceof FirstTimeCallbacks){
            callbacks = (FirstTimeCallbacks) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void initViews() {
        pickNumberView = getView().findViewById(R.id.fragment_first_time_pick_your_number);
        skipView = getView().findViewById(R.id.fragment_first_time_skip);
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void setListeners() {
        skipView.setOnClickListener(new SkipClickListener(this));
        pickNumberView.setOnClickListener(new PickNumberClickListener(this));
    }

    /**
     * Casts the host to PhoneNumberPickerListener, so any activity hosting this fragment must
     * implement that interface as well.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((PhoneNumberPickerListener)getActivity()).showError(R.string.get_started_low);
    }
}
