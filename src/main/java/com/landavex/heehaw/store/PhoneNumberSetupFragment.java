package com.landavex.heehaw.store;

import android.os.Bundle;

import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.model.TwilioPhoneNumber;

/**
 * Set-up step for a bought number, made only through FragmentFactory. It keeps the number and
 * trial flag in its arguments, under the keys FragmentFactory reads.
 */
public class PhoneNumberSetupFragment extends BaseFragment {

    public static PhoneNumberSetupFragment newInstance(boolean isTrial, TwilioPhoneNumber phoneNumber) {
        PhoneNumberSetupFragment fragment = new PhoneNumberSetupFragment();
        Bundle args = new Bundle();
        args.putBoolean("isTrial", isTrial);
        args.putSerializable("phoneObject", phoneNumber);
        fragment.setArguments(args);
        return fragment;
    }
}
