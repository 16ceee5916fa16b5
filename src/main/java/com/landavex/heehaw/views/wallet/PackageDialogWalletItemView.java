/*
 * Shows one wallet package row inside a dialog. The constructor inflates the layout into this view
 * and caches its three text fields. setData stores a name, a phone and an expiry text, then copies
 * them into those fields at once. No listeners are attached.
 */
package com.landavex.heehaw.views.wallet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.hmp.release.R;

public class PackageDialogWalletItemView extends RelativeLayout {

    private TextView nameView;
    private TextView phoneView;
    private TextView expiringView;

    private String name;
    private String phone;
    private String expiring;

    public PackageDialogWalletItemView(Context context) {
        this(context, null);
    }

    public PackageDialogWalletItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PackageDialogWalletItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        setupListeners();
    }

    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the layout's children to this RelativeLayout, so the findViewById
        // lookups below can find them.
        inflater.inflate(R.layout.view_package_item, this, true);

        nameView = (TextView) findViewById(R.id.view_package_item_name);
        phoneView = (TextView) findViewById(R.id.view_package_item_phone);
        expiringView = (TextView) findViewById(R.id.view_package_item_expiring);
    }

    public void setupListeners() {
    }

    /**
     * A null string passed to setText shows an empty field.
     */
    public void updateViews() {
        nameView.setText(name);
        phoneView.setText(phone);
        expiringView.setText(expiring);
    }

    public void setData(String name, String phone, String expiring) {
        this.name = name;
        this.phone = phone;
        this.expiring = expiring;
        updateViews();
    }
}
