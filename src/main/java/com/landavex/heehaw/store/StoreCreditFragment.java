/*
 * Lists credit packages the user can buy. onActivityCreated requests them over the API. The list
 * then arrives on the event bus and is forwarded to the store activity, while this list is filled
 * only through onProductsLoaded. Tapping an item reports the product to the host through
 * OnStoreListener, with false for isPlaceProduct. The fragment is on the bus from onResume to
 * onPause, so it only handles product lists posted while it is resumed.
 */
package com.landavex.heehaw.store;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.landavex.heehaw.activities.ProductListCallback;
import com.landavex.heehaw.activities.StoreActivity;
import com.landavex.heehaw.adapters.ProductAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.fragments.BaseFragment;
import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class StoreCreditFragment extends BaseFragment implements ProductListCallback {

    private ListView listView;
    List<Product> products = new ArrayList<Product>();
    private ProductAdapter adapter;
    OnStoreListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_credit, container, false);
    }

    @Override
    public void initViews() {
        listView = (ListView) getView().findViewById(R.id.fragment_store_credit_products_lv);
        // Assigned again from the same activity that onAttach already cast, so both paths give the
        // same object.
        listener = (OnStoreListener) getActivity();

        // The adapter wraps the products field itself, which is why onProductsLoaded changes that
        // list in place instead of replacing it.
        adapter = new ProductAdapter(getActivity(), products, R.layout.view_product_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new StoreCreditItemClickListener(this));
    }

    @Override
    public void initData() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ApiClient.getInstance(getActivity()).getCreditsToPurchase2();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnStoreListener) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnStoreListener");
        }
    }

    /**
     * Otto routes by the erased ArrayList class, so any ArrayList posted while resumed arrives
     * here, whatever its elements. The host must be a StoreActivity or the cast throws.
     */
    @Subscribe
    public void creditsAvialble(ArrayList<Product> creditProducts) {
        ((StoreActivity) getActivity()).productsAvailable(creditProducts);
    }

    /**
     * Replaces the list's contents in place and redraws, so the item click listener reads the same
     * positions the adapter shows.
     */
    @Override
    public void onProductsLoaded(List<Product> products) {
        this.products.clear();
        this.products.addAll(products);
        adapter.notifyDataSetChanged();
    }
}
