/*
 * Click handler for HomeFragment's no-phone-number empty view. It opens PurchaseFlowActivity with
 * keyPurchaseNumber set to true, started from the fragment.
 */
package com.landavex.heehaw.fragments;

import android.content.Intent;
import android.view.View;

import com.landavex.heehaw.activities.PurchaseFlowActivity;

class TrialPurchaseClickListener implements View.OnClickListener {
    final HomeFragment fragment;

    TrialPurchaseClickListener(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        //purchase a number
        Intent intent = new Intent(fragment.getActivity(), PurchaseFlowActivity.class);
        intent.putExtra("keyPurchaseNumber", true);

        fragment.startActivity(intent);
    }
}
