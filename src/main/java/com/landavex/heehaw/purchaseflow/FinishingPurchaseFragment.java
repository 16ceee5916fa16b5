/*
 * Shows one fixed layout and nothing else: it reads no arguments, wires no listeners, and makes no
 * host callbacks, so any behaviour on this screen lives in the layout.
 */
package com.landavex.heehaw.purchaseflow;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landavex.hmp.release.R;

public class FinishingPurchaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_flow_finishing_purchase, container, false);
        return view;
    }
}
