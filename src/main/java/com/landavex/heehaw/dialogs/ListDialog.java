/*
 * Shows a title and a list of strings and reports the tapped string to a ListItemListener; it does
 * not dismiss itself. Rows use the dialog_item layout through a plain ArrayAdapter.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class ListDialog extends BaseDialog implements AdapterView.OnItemClickListener {

    private TextView titleView;
    private ListView listView;
    private String[] items;
    private ListItemListener listener;
    private String titleText;

    public ListDialog(Context context, String title, String[] items, ListItemListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
        titleText = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_list);

        titleView = (TextView) findViewById(R.id.dialog_list_textview_title);
        listView = (ListView) findViewById(R.id.dialog_list_listview);

        applyWindowStyle();
        bindListeners();
    }

    /**
     * Runs after the views are found in onCreate.
     */
    private void applyWindowStyle() {
        titleView.setText(titleText);
        // The adapter is built from the same array that onItemClick reads, so a position maps
        // straight to items.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dialog_item, items));
    }

    private void bindListeners() {
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With no listener, taps are ignored.
        if (listener != null) {
            // Reports the string, not its index, so duplicate strings cannot be told apart.
            listener.onItemSelected(items[position]);
        }
    }
}
