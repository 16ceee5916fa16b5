package com.landavex.heehaw.store;

import android.os.Bundle;

import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.model.Country;

/**
 * Purchase step for one country, made only through FragmentFactory. It keeps its country and
 * trial flag in its arguments, under the keys FragmentFactory reads.
 */
public class CountrySelectionFragment extends BaseFragment {

    public static CountrySelectionFragment newInstance(Country country, boolean isTrial) {
        CountrySelectionFragment fragment = new CountrySelectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("countryIsoCode", country);
        args.putBoolean("isTrial", isTrial);
        fragment.setArguments(args);
        return fragment;
    }
}
