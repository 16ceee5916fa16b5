/*
 * Holds the four PIN TextViews of SecurePinActivity in order, from one to four. The activity's
 * layout must already be set, or findViewById gives null entries.
 */
package com.landavex.heehaw.activities;

import android.widget.TextView;

import com.landavex.hmp.release.R;

import java.util.ArrayList;

class PinFieldList extends ArrayList<TextView> {
  final SecurePinActivity activity;

  PinFieldList(final SecurePinActivity activity) {
    super();
    this.activity = activity;
    this.add((TextView) activity.findViewById(R.id.activity_secure_tv_pin_one));
    this.add((TextView) activity.findViewById(R.id.activity_secure_tv_pin_two));
    this.add((TextView) activity.findViewById(R.id.activity_secure_tv_pin_three));
    this.add((TextView) activity.findViewById(R.id.activity_secure_tv_pin_four));
  }
}
