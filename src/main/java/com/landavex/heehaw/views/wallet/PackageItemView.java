/*
 * Renders a purchasable package row with a title, an expiry line and an action button.
 * Construction inflates the layout, wires the button and then renders. Clicks go through
 * PackageItemClickListener, which reads the package-private product and listener fields and
 * reports the product if a listener is set.
 */
package com.landavex.heehaw.views.wallet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

public class PackageItemView extends RelativeLayout {

    private static final String TAG = PhoneNumberView.class.getSimpleName();

    private TextView titleView;
    private TextView creditExpiringView;
    private Button actionButton;

    /**
     * Package-private so that PackageItemClickListener can read both fields on each click; either
     * may be null.
     */
    Product product;
    PackageSelectListener listener;

    public PackageItemView(Context context) {
        this(context, null);
    }

    public PackageItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * initViews must run first, because setupListeners and updateView use the views it finds.
     */
    public PackageItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        parseAttributes(attrs);
        setupListeners();
        updateView();
    }

    private void parseAttributes(AttributeSet attrs) {
    }

    public void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_wallet_package_item, this, true);

        setBackgroundColor(getResources().getColor(R.color.white));
        titleView = (TextView) findViewById(R.id.view_wallet_package_name);
        creditExpiringView = (TextView) findViewById(R.id.view_wallet_package_credit_expiring);
        actionButton = (Button) findViewById(R.id.view_wallet_package_action_btn);
    }

    public void setupListeners() {
        actionButton.setOnClickListener(new PackageItemClickListener(this));
    }

    public void updateView() {
        // Without a product, the views keep their layout defaults.
        if (product == null) {
            return;
        }
        titleView.setText(product.getTitle());
        creditExpiringView.setText(getContext().getString(R.string.expires_in_days, product.getDuration()));
    }
}
