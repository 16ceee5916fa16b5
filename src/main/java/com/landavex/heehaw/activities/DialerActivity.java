/*
 * Hosts DialerFragment in a frame layout and replaces the normal back behaviour: back and the left
 * action bar item both finish this activity and start NavigationManagerActivity as a fresh task.
 */
package com.landavex.heehaw.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import com.landavex.heehaw.fragments.DialerFragment;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.hmp.release.R;

public class DialerActivity extends SecuredActivity implements PhoneNumberPickerListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dialer);
        onCancel2();

    }

    private void onCancel2() {
        FragmentManager manager = getFragmentManager();
        // The transaction goes on the back stack, but onBackPressed is overridden without calling
        // super, so the back key never pops it.
        manager.beginTransaction()
                .replace(R.id.activity_dialer_frame_content, new DialerFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onBackPressed() {
        resetSoundPreferences();

    }

    @Override
    public void onLeftActionClicked() {
        resetSoundPreferences();

    }

    private void resetSoundPreferences() {
        finish();

        Intent intent = new Intent(this, NavigationManagerActivity.class);
        // NEW_TASK together with CLEAR_TASK clears the existing task, so the navigation activity
        // starts as the only activity in it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }
}
