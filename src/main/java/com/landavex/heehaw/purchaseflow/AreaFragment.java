/*
 * Shows a searchable list of the areas passed in the fragment arguments and reports the tapped one
 * to the host activity through SelectionListener. Typing in the search field refilters the list in
 * place by case-insensitive substring. A global layout listener on the list compares the window's
 * visible frame with the root height to guess whether the soft keyboard is up, and then hides one
 * label and shrinks another to make room. filteredStates is shared state: the adapter draws it and
 * AreaItemClickListener indexes it by position, so it is only ever mutated, never replaced.
 */
package com.landavex.heehaw.purchaseflow;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.heehaw.activities.SelectionListener;
import com.landavex.heehaw.adapters.AreaAdapter;
import com.landavex.heehaw.model.StatePurchase;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class AreaFragment extends Fragment {

    ListView areaList;
    EditText searchField;
    SelectionListener flowListener;

    /**
     * Backing list of the adapter, and read by position in AreaItemClickListener; reassigning it
     * would leave the adapter drawing a stale list.
     */
    ArrayList<StatePurchase> filteredStates;
    private ArrayList<StatePurchase> countryStates;
    private AreaAdapter areaAdapter;

    // Height difference (in pixels) above which the soft keyboard is assumed to be shown
    static int keyboardHeightThreshold = 200;
    boolean keyboardVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold an ArrayList of StatePurchase under "countryStates"; the cast is
        // unchecked.
        countryStates = (ArrayList<StatePurchase>) getArguments().get("countryStates");
        // A separate copy, so clearing it while filtering never empties the full list it is
        // rebuilt from.
        filteredStates = new ArrayList<StatePurchase>(countryStates);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_purchase_flow_areas, container, false);
        // View Objects
        areaList = (ListView) view.findViewById(R.id.purchase_flow_areas_lv);
        // Setup Adapter
        areaAdapter = new AreaAdapter(getActivity(),filteredStates);
        areaList.setAdapter(areaAdapter);
        areaList.setOnItemClickListener(new AreaItemClickListener(this));
        searchField = (EditText) view.findViewById(R.id.purchase_flow_areas_search_et);
        searchField.setOnKeyListener(new AreaSearchKeyListener(this));
        searchField.addTextChangedListener(new AreaSearchWatcher(this));
        // Must run after areaList is assigned, because the layout listener reads areaList on every
        // pass.
        observeLayout();
        return view;
    }

    private void observeLayout() {
        final View activityRootView = areaList;
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new AreaLayoutListener(this));
    }

    final void onKeyboardShown(){
        // getView() is null before onCreateView returns or after the view is destroyed; layout
        // passes can arrive in either window.
        if(getView() != null){
            View labelsView = getView().findViewById(R.id.text_label_1);
            labelsView.setVisibility(View.GONE);
            TextView enterPhoneNumberLabel = (TextView) getView().findViewById(R.id.text_label_2);
            enterPhoneNumberLabel.setTextSize(13);
        }
    }

    final void onKeyboardHidden(){
        if(getView() != null) {
            View labelsView = getView().findViewById(R.id.text_label_1);
            labelsView.setVisibility(View.VISIBLE);
            TextView enterPhoneNumberLabel = (TextView) getView().findViewById(R.id.text_label_2);
            enterPhoneNumberLabel.setTextSize(20);
        }
    }

    /**
     * Matching lowercases both sides, so "new" keeps "New York" and "New Jersey". A null or empty
     * query restores every state.
     */
    final void filterAreas(String text){
        filteredStates.clear();
        if(text == null || text.length() ==0 ){
            filteredStates.addAll(countryStates);
        }else{
            for(StatePurchase state: countryStates){
                if(state.getName().toLowerCase().contains(text.toLowerCase())){
                    filteredStates.add(state);
                }
            }
        }
        // The adapter holds the same list object, so a notify is enough to redraw with the new
        // positions the click listener will use.
        areaAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement SelectionListener fails here at attach time, not
            // later on first use.
            flowListener = (SelectionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement PurchaseFlowInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each step pushes its own label to the host on resume, so returning via back restores
        // this step's text.
        flowListener.onTextEntered(getString(R.string.area));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when leaving this step so it does not stay open over the next screen.
        hideKeyboard();
    }

    private void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    }
}
