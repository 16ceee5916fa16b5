/*
 * Binds products into rows inflated from a layout that the caller chooses. Every such layout must
 * contain the description view, whose text is parsed as HTML. Only
 * R.layout.view_product_item_details is also filled with name and price, so those two views are
 * looked up only for that layout.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

import java.util.List;

public class ProductAdapter extends BaseAdapter {
    private Context context;
    private int layoutResId;
    private List<Product> products;

    public ProductAdapter(Context context2, List<Product> products2, int layoutResId2) {
        this.context = context2;
        this.products = products2;
        this.layoutResId = layoutResId2;
    }

    public int getCount() {
        return this.products != null ? this.products.size() : 0;
    }

    public Object getItem(int position) {
        return this.products != null ? this.products.get(position) : null;
    }

    public long getItemId(int position) {
        // The id is the position in the product list.
        return (long) position;
    }

    public View getView(int position, View rootView, ViewGroup parent) {
        if (rootView == null) {
            // The row is inflated against parent with attachToRoot false, so it gets layout params
            // from the parent but is returned unattached for the list to add.
            rootView = LayoutInflater.from(this.context).inflate(this.layoutResId, parent, false);
        }
        ((TextView) rootView.findViewById(R.id.view_product_item_description_tv)).setText(Html.fromHtml(this.products.get(position).getDescription()));
        // The details layout additionally shows name and price
        if (this.layoutResId == R.layout.view_product_item_details) {
            ((TextView) rootView.findViewById(R.id.view_product_item_name_tv)).setText(this.products.get(position).getTitle());
            ((TextView) rootView.findViewById(R.id.view_product_item_price_tv)).setText(this.products.get(position).getPriceInLocalCurrency());
        }
        return rootView;
    }
}
