/*
 * Handles taps on the contacts screen's invite text by passing the fragment's activity to
 * AppUtils.shareInvite.
 */
package com.landavex.heehaw.fragments;

import android.view.View;

import com.landavex.heehaw.helpers.AppUtils;

class InviteClickListener implements View.OnClickListener {
    final ContactsFragment fragment;

    InviteClickListener(ContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        AppUtils.shareInvite(fragment.getActivity());
    }
}
