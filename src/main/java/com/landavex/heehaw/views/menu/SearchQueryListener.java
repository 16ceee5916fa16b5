/*
 * Callback that receives the full current search text after each edit.
 */
package com.landavex.heehaw.views.menu;

public interface SearchQueryListener {
    void onQueryChanged(String query);
}
