package com.landavex.heehaw.views;

import com.landavex.heehaw.model.TwilioPhoneNumber;

import java.util.ArrayList;

/**
 * Implemented by the screen that hosts the phone number dialogs. Callers pass resource ids for
 * titles and buttons, along with listeners that receive the user's choices. The action bar's
 * left and right actions, and the error, removal and cancel callbacks, report back to that host.
 */
public interface PhoneNumberPickerListener {
    public void showNumberPicker(int titleResId, int button1ResId, int button2ResId,
                                 ActionBarItemListener actionBarItemListener,
                                 PhoneNumberActionListener phoneNumberActionListener);

    public void showNumberList(int titleResId, int button1ResId,
                               ActionBarItemListener actionBarItemListener,
                               PhoneNumberActionListener phoneNumberActionListener);

    public void showAreaCodes(int titleResId, PhoneNumberActionListener phoneNumberActionListener,
                              int actionBarColor);

    public void showAvailableNumbersAt(ArrayList<TwilioPhoneNumber> numbers, TwilioNumberActionListener twilioNumberActionListener, int currentNumberDialogPosition);

    public void showAvailableNumbers(ArrayList<TwilioPhoneNumber> numbers, TwilioNumberActionListener twilioNumberActionListener);

    public void showPurchaseDialog(boolean addMode, int statusResId, int purchaseResId,
                                   ActionBarItemListener actionBarItemListener,
                                   PhoneNumberActionListener phoneNumberActionListener);

    public void showError(int errorBodyR);

    public void onLeftActionClicked();

    public void onRightActionClicked();

    public void onItemRemoved(int position);

    public void onItemSelected(int position);

    public void onCancel();
}
