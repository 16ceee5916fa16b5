/*
 * Copies the label chosen in an AddPhoneItemView's spinner into that row's current SubContact on
 * every selection; clearing the selection changes nothing.
 */
package com.landavex.heehaw.views.contacts;

import android.view.View;
import android.widget.AdapterView;

class SpinnerItemListener implements AdapterView.OnItemSelectedListener{

    final AddPhoneItemView itemView;

    SpinnerItemListener(AddPhoneItemView itemView){
        this.itemView = itemView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        itemView.subContact.setName(itemView.phoneNameSpinner.getSelectedItem().toString());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}
}
