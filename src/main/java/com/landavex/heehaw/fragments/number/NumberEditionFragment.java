/*
 * Shows a phone number's name for editing, plus two entries that open the voicemail and
 * call-forwarding screens. onCreate takes the number from the arguments when they are present.
 * onActivityCreated then finds the views, fills in the name and attaches the listeners, in that
 * order. Name edits go to NameTextWatcher, and the two entries call showVoicemailSettings or
 * showCallSettings on the hosting NumberEditionActivity.
 */
package com.landavex.heehaw.fragments.number;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.landavex.heehaw.activities.NumberEditionActivity;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

public class NumberEditionFragment extends Fragment implements View.OnClickListener {

    private TwilioPhoneNumber number;
    private View voicemailButton, callButton;
    private EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get the phone number
        if (getArguments() != null) {
            number = (TwilioPhoneNumber) getArguments().getSerializable("keyTwilioNumber");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        // The name is set before the text watcher is added, so filling it in is not reported as an
        // edit.
        fillName();
        bindListeners();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_number_edition, container, false);
    }

    public void findViews() {
        nameEdit = (EditText) getView().findViewById(R.id.fragment_number_et_namevalue);
        voicemailButton = getView().findViewById(R.id.fragment_number_tv_voicemail);
        callButton = getView().findViewById(R.id.fragment_number_tv_call);
    }

    public void fillName() {
        // With no settings the name field keeps its layout default.
        if (number.getNumberSettings() != null) {
            nameEdit.setText(number.getNumberSettings().getName());
        }
    }

    public void bindListeners() {
        nameEdit.setOnClickListener(this);
        voicemailButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(new NameTextWatcher(this));
    }

    @Override
    public void onClick(View v) {
        // Only the two entries are handled; a click on the name field falls through to default.
        switch (v.getId()) {
            case R.id.fragment_number_tv_voicemail:
                ((NumberEditionActivity) getActivity()).showVoicemailSettings();
                break;
            case R.id.fragment_number_tv_call:
                ((NumberEditionActivity) getActivity()).showCallSettings();
                break;
            default:
                break;
        }
    }
}
