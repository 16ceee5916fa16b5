/*
 * Callbacks from BombDialog; onEraseClicked gets a null view on timeout.
 */
package com.landavex.heehaw.dialogs;

import android.view.View;

public interface BombListener {
    void onEraseClicked(View view);

    void onCancel2();
}
