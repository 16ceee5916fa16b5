/*
 * Callback that receives the row view whose delete button was tapped.
 */
package com.landavex.heehaw.views.contacts;

import android.view.View;

public interface PhoneDeleteListener {

    void onDeleteClicked(View view);

}
