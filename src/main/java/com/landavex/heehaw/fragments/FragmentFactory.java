/*
 * Builds fragments from a class object by comparing it with known classes and calling each one's
 * static newInstance. createFragmentWithArgs pulls each class's settings out of a Bundle, and
 * createFragment covers fragments that need no arguments. Both return null for any class they do
 * not list. Matching uses class identity, so subclasses are not recognised.
 */
package com.landavex.heehaw.fragments;

import android.os.Bundle;

import com.landavex.heehaw.store.CountryListFragment;
import com.landavex.heehaw.store.CountrySelectionFragment;
import com.landavex.heehaw.store.PhoneNumberSetupFragment;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.TwilioPhoneNumber;

public class FragmentFactory {

    public FragmentFactory() {

    }

    /**
     * arguments must be non-null. Missing boolean keys read as false. The "countryIsoCode" key
     * holds a Country object, and without it CountrySelectionFragment is not built, so null is
     * returned. CountryListFragment is handled here with isTrial and also in createFragment
     * without it.
     */
    public static BaseFragment createFragmentWithArgs(Class clazz, Bundle arguments) {
        BaseFragment fragmentWithArgs = null;
        if (clazz == CountrySelectionFragment.class) {
            if (arguments.getSerializable("countryIsoCode") != null) {
                fragmentWithArgs = CountrySelectionFragment.newInstance((Country) arguments.getSerializable("countryIsoCode"), arguments.getBoolean("isTrial"));
            }
        }else if(clazz == CountryListFragment.class){
            fragmentWithArgs = CountryListFragment.newInstance(arguments.getBoolean("isTrial"));
        }else if(clazz == PhoneNumberSetupFragment.class){
            fragmentWithArgs = PhoneNumberSetupFragment.newInstance(arguments.getBoolean("isTrial"), (TwilioPhoneNumber) arguments.getParcelable("phoneObject"));
        }else if (clazz == ContactsFragment.class) {
            fragmentWithArgs = ContactsFragment.newInstance(arguments.getBoolean("isAllContacts"), arguments.getBoolean("isForSelection"));
        }
        return  fragmentWithArgs;
    }


    public static BaseFragment createFragment(Class clazz) {
        BaseFragment fragment = null;
        if (clazz == HomeFragment.class) {
            fragment = HomeFragment.newInstance();
        }else if(clazz == TermsFragment.class){
            fragment = TermsFragment.newInstance();
        }else if (clazz == SettingsFragment.class) {
            fragment = SettingsFragment.newInstance();
        }else if(clazz == HelpFragment.class){
            fragment = HelpFragment.newInstance();
        }else if (clazz == AccountFragment.class) {
            fragment = AccountFragment.newInstance();
        }else if(clazz == CountryListFragment.class){
            fragment = CountryListFragment.newInstance();
        }else if (clazz == AboutFragment.class) {
            fragment = AboutFragment.newInstance();
        }
        return  fragment;
    }
}
