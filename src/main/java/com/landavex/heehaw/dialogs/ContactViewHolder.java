/*
 * Holds the label view of one contact-number list row.
 */
package com.landavex.heehaw.dialogs;

import android.widget.TextView;

class ContactViewHolder {

    TextView label;

    ContactViewHolder() {
    }
}
