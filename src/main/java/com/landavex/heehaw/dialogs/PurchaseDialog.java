/*
 * Confirms a purchase of one Product, showing its title and local-currency price in a formatted
 * string. Buy calls PurchaseDialogListener.onBuy and leaves the dialog open; cancel closes it, and
 * back can close it too because it is set cancelable.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

public class PurchaseDialog extends BaseDialog implements View.OnClickListener {

    private PurchaseDialogListener listener;

    private View cancelButton;
    private View buyButton;
    private TextView textView;
    private Product product;

    public PurchaseDialog(Context context, Product product, PurchaseDialogListener listener) {
        super(context);
        this.listener = listener;
        this.product = product;
    }

    @Override
    public void onClick(View v) {
        // With a null listener even cancel does nothing, because the switch runs only when a
        // listener is set.
        if (listener != null)
            switch (v.getId()) {
                case R.id.dialog_purchase_tv_cancel:
                    dismiss();
                    break;
                case R.id.dialog_purchase_tv_buy:
                    listener.onBuy();
                    break;
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setContentView(R.layout.dialog_purchase);
        findViews();
        setListeners();
        applyWindowStyle();
    }

    /**
     * Fills the two placeholders of store_dialog_purchase_text with the product's title and price;
     * runs after findViews, so textView is already set.
     */
    private void applyWindowStyle() {
        textView.setText(getContext().getResources().getString(R.string.store_dialog_purchase_text,
                product.getTitle(), product.getPriceInLocalCurrency()));
    }

    private void findViews() {
        cancelButton = findViewById(R.id.dialog_purchase_tv_cancel);
        buyButton = findViewById(R.id.dialog_purchase_tv_buy);
        textView = (TextView) findViewById(R.id.dialog_purchase_text);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
    }
}
