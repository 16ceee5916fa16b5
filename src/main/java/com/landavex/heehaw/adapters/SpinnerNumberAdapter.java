/*
 * Feeds a Spinner of TwilioPhoneNumber entries. The closed view shows a
 * SpinnerNumberItemSelectedView. Each drop-down row is a SpinnerNumberItemView that gets the
 * callback, the spinner and its own position. An expired number disables its row and has its
 * settings replaced by a new PhoneNumberSettings named "EXPIRED". That replacement changes the
 * model object in the list, so it stays after the view is gone. A null list counts as empty.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.landavex.heehaw.views.home.SpinnerNumberItemSelectedView;
import com.landavex.heehaw.views.home.SpinnerNumberItemView;

import java.util.List;

public class SpinnerNumberAdapter extends BaseAdapter {
    /**
     * This field is cleared by releaseCallback, so drop-down rows bound after that get a null
     * listener.
     */
    TwilioNumberActionListener callback;
    private Context context;
    private List<TwilioPhoneNumber> numbers;
    private Spinner spinner;

    public SpinnerNumberAdapter(Context context2, List<TwilioPhoneNumber> numbers2, TwilioNumberActionListener callback2, Spinner spinner2) {
        this.context = context2;
        this.numbers = numbers2;
        this.spinner = spinner2;
        this.callback = callback2;
    }

    public int getCount() {
        return this.numbers != null ? this.numbers.size() : 0;
    }

    public Object getItem(int position) {
        return this.numbers != null ? this.numbers.get(position) : null;
    }

    public long getItemId(int position) {
        // Every number reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new SpinnerNumberItemSelectedView(this.context);
        } else {
            rootView = convertView;
        }
        TwilioPhoneNumber twilioPhoneNumber = this.numbers.get(position);
        // The object being changed is the list's own TwilioPhoneNumber. For example, an expired
        // entry whose settings had another name now carries a settings object named "EXPIRED" for
        // every later bind and every other reader.
        if (twilioPhoneNumber.isExpired()) {
            rootView.setEnabled(false);
            PhoneNumberSettings phoneNumberSettings = new PhoneNumberSettings();
            phoneNumberSettings.setName("EXPIRED");
            twilioPhoneNumber.setNumberSettings(phoneNumberSettings);
        } else {
            rootView.setEnabled(true);
        }
        ((SpinnerNumberItemSelectedView) rootView).setNumber(twilioPhoneNumber);
        return rootView;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new SpinnerNumberItemView(this.context);
        } else {
            rootView = convertView;
        }
        ((SpinnerNumberItemView) rootView).setListener(this.callback);
        ((SpinnerNumberItemView) rootView).setSpinner(this.spinner);
        ((SpinnerNumberItemView) rootView).setSelectedPosition(position);
        ((SpinnerNumberItemView) rootView).setNumber(this.numbers.get(position));
        // Here setNumber has already run before the "EXPIRED" settings are attached, whereas in
        // getView the settings are attached before setNumber.
        TwilioPhoneNumber twilioPhoneNumber = this.numbers.get(position);
        if (twilioPhoneNumber.isExpired()) {
            rootView.setEnabled(false);
            PhoneNumberSettings phoneNumberSettings = new PhoneNumberSettings();
            phoneNumberSettings.setName("EXPIRED");
            twilioPhoneNumber.setNumberSettings(phoneNumberSettings);
        } else {
            rootView.setEnabled(true);
        }
        if (twilioPhoneNumber.isExpired()) {
            rootView.setEnabled(false);
        } else {
            rootView.setEnabled(true);
        }
        return rootView;
    }

    /**
     * Clears the stored listener, so later getDropDownView calls pass null to setListener.
     */
    public void releaseCallback() {
        this.callback = null;
    }
}
