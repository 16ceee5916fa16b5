/*
 * Shows one country entry, a flag image and a formatted label, for a purchase country spinner,
 * with separate layouts for the closed spinner and its dropdown rows. A caller builds it with the
 * boolean constructor, which inflates the matching layout, then passes a CountryPurchase to
 * setCountryPurchase, which stores it and fills the label and flag at once.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.hmp.release.R;
import com.squareup.picasso.Picasso;

public class PurchaseCountrySpinnerItemView extends RelativeLayout {
    private boolean dropdown;
    private CountryPurchase countryPurchase;
    private ImageView flagView;
    private TextView textView;

    public PurchaseCountrySpinnerItemView(Context context) {
        this(context, false);
    }

    public PurchaseCountrySpinnerItemView(Context context, boolean isDropdownItem) {
        this(context, null);
        // dropdown must be set before initViews because it picks the layout; the chained
        // constructor runs first, so it cannot do this itself, and the AttributeSet constructors
        // inflate nothing.
        dropdown = isDropdownItem;
        initViews();
    }

    public PurchaseCountrySpinnerItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PurchaseCountrySpinnerItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initViews() {
        if (dropdown) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_country_purchase_dropdown_item, this, true);
        } else {
            LayoutInflater.from(getContext()).inflate(R.layout.view_country_purchase_spinner_item, this, true);
        }
        this.setBackgroundColor(getResources().getColor(R.color.white));
        flagView = (ImageView) findViewById(R.id.view_country_purchase_flag);
        textView = (TextView) findViewById(R.id.view_country_purchase_text);
    }

    public void bindData() {
        // Formats store_iso_country with the country code converted by String.valueOf and the
        // country name; initViews must have run first, or textView is null.
        textView.setText(getResources().getString(R.string.store_iso_country, String.valueOf(countryPurchase.getCountryCode()), countryPurchase.getCountry()));
        // Without a flag the image view is left untouched, so a reused view keeps its earlier
        // flag.
        if (countryPurchase.getFlag() != null) {
            Picasso.with(getContext()).load(countryPurchase.getFlag().getOriginal()).into(flagView);
        }
    }

    public void setCountryPurchase (CountryPurchase countryPurchase) {
        this.countryPurchase = countryPurchase;
        bindData();
    }
}
