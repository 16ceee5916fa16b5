/*
 * Country row used in both states of a spinner: the constructor picks the closed or dropdown
 * layout once, and setCountry fills text and flag each time the row is bound. Both layouts need
 * the flag and text views under the same ids, since both are looked up by those ids.
 */
package com.landavex.heehaw.views.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Country;
import com.landavex.hmp.release.R;
import com.squareup.picasso.Picasso;

/**
 * Row for one country, with its flag when it has one. With codes, the closed spinner shows only the
 * dialling code and its dropdown rows show code and name; without codes the name is shown.
 */
public class CountryItemView extends RelativeLayout {

    private final boolean showCodes;
    private final boolean dropdown;
    private ImageView flagView;
    private TextView textView;

    public CountryItemView(Context context, boolean showCodes) {
        // The two-argument form builds the closed-spinner layout.
        this(context, showCodes, false);
    }

    public CountryItemView(Context context, boolean showCodes, boolean dropdown) {
        super(context);
        this.showCodes = showCodes;
        this.dropdown = dropdown;
        LayoutInflater.from(context).inflate(dropdown ? R.layout.view_country_purchase_dropdown_item
                : R.layout.view_country_purchase_spinner_item, this, true);
        flagView = (ImageView) findViewById(R.id.view_country_purchase_flag);
        textView = (TextView) findViewById(R.id.view_country_purchase_text);
    }

    public void setCountry(Country country) {
        // Three cases, e.g. a country with prefix 34: without codes the name; in the dropdown,
        // code and name through store_iso_country; in the closed spinner, "+34".
        if (!showCodes) {
            textView.setText(country.getCountry());
        } else if (dropdown) {
            textView.setText(getResources().getString(R.string.store_iso_country, country.getCountryPrefix(), country.getCountry()));
        } else {
            textView.setText("+" + country.getCountryPrefix());
        }
        // A reused row bound to a flagless country hides the flag view.
        if (country.getFlag() != null) {
            flagView.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(country.getFlag().getOriginal()).into(flagView);
        } else {
            flagView.setVisibility(View.GONE);
        }
    }
}
