/*
 * Callback fired with the OptionItem the user picked.
 */
package com.landavex.heehaw.views.menu;

import com.landavex.heehaw.model.OptionItem;

public interface OptionSelectListener {
    void onOptionSelected(OptionItem optionItem);
}
