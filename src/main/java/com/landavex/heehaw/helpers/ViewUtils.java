/*
 * Two static view helpers: one checks that a text field is filled in, the other sizes a ListView
 * to the full height of its rows.
 */
package com.landavex.heehaw.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.landavex.hmp.release.R;

public class ViewUtils
{
	public static boolean validateRequired(Context context, EditText editText)
	{
		boolean valid = true;
		
		// TextUtils.isEmpty tests only for null or zero length, so whitespace-only text passes; a
		// failing field gets the error text and focus.
		if (TextUtils.isEmpty(editText.getText()))
		{
			valid = false;
			editText.setError(context.getString(R.string.error_empty_field));
		}
		
		if (!valid)
		{
			editText.requestFocus();
			return false;
		}
		else
		{
			return true;
		}
	}

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.AT_MOST);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			view = listAdapter.getView(i, null, listView);
			if (view.getVisibility() == View.VISIBLE) {
				view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
				totalHeight += view.getMeasuredHeight();
			}
		}
        ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Rows that are not VISIBLE add no height, yet a divider is still counted between every
		// pair of rows. Example: three 40px rows with 2px dividers give 120 + 2*2 = 124.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
