/*
 * Receives the text of the row tapped in ListDialog.
 */
package com.landavex.heehaw.dialogs;

public interface ListItemListener {
    void onItemSelected(String selectedItem);
}
