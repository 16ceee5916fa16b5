/*
 * Lists the products passed in the arguments, drawing each with the detailed item layout, and
 * reports the tapped one to the host through ProductItemClickListener. Because products is both
 * the adapter's data and what the click listener indexes, positions always agree. The host must
 * implement SelectionListener and receives this step's title on each resume.
 */
package com.landavex.heehaw.purchaseflow;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landavex.heehaw.activities.SelectionListener;
import com.landavex.heehaw.adapters.ProductAdapter;
import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class ProductsFragment extends Fragment {

	SelectionListener flowListener;

	ArrayList<Product> products;
	private ListView productsList;
	private ProductAdapter productsAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_purchase_flow_products, container, false);
		// Read on each view creation, so products must be assigned before the adapter and click
		// listener use it.
		products = getArguments().getParcelableArrayList("productsInCountry");
	    productsList = (ListView) view.findViewById(R.id.purchase_flow_products_lv);
	    productsAdapter = new ProductAdapter(getActivity(),products, R.layout.view_product_item_details);
		productsList.setAdapter(productsAdapter);
	    productsList.setOnItemClickListener(new ProductItemClickListener(this));
        return view;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Attach runs before onCreateView, so flowListener is set before any click can reach
			// it.
			flowListener = (SelectionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement PurchaseFlowInterface");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		flowListener.onTextEntered(getString(R.string.packages));
	}
}
