/*
 * A clickable store row that shows a product's title, price and description, and its image if
 * asked to. Each constructor inflates the row layout into this view and makes the view its own
 * click listener. bind stores the product and the image flag and then refreshes the text and
 * image. Until bind has run, product is null, so updateViews fails and a click passes null on to
 * the listener.
 */
package com.landavex.heehaw.views.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;
import com.squareup.picasso.Picasso;

public class ProductItemView extends LinearLayout implements View.OnClickListener {

    private TextView nameView;
    private TextView descriptionView;
    private TextView priceView;
    private ImageView iconView;
    private boolean showImage;
    private String imageUrl;
    private Product product;
    private OnProductClickListener listener;


    public void setListener(OnProductClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The listener is optional; without one a click does nothing.
        if(listener != null){
            listener.onProductClicked(product);
        }
    }

    public ProductItemView(Context context) {
        this(context, null);
    }

    public ProductItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProductItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        attachClickListener();
    }

    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_product_item, this, true);

        setBackgroundResource(R.drawable.selector_store_view);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setWeightSum(5f);

        nameView = (TextView) findViewById(R.id.view_product_item_name_tv);
        priceView = (TextView) findViewById(R.id.view_product_item_price_tv);
        descriptionView = (TextView) findViewById(R.id.view_product_item_description_tv);
        iconView = (ImageView) findViewById(R.id.view_product_item_icon);
    }

    public void attachClickListener() {
        setOnClickListener(this);
    }

    public void bind(Product product, boolean showImage) {
        this.product = product;
        this.showImage = showImage;
        // A product with no image gives a null URL, which is still passed to Picasso when
        // showImage is set.
        imageUrl = product.getImage()!=null ? product.getImage().getOriginal(): null;
        updateViews();
    }

    public void updateViews() {
        nameView.setText(product.getTitle());
        priceView.setText(product.getPrice());
        descriptionView.setText(product.getDescription());
        // With showImage false the icon is not touched and keeps whatever image it already shows.
        if (showImage) {
            Picasso.with(getContext()).load(imageUrl).into(iconView);
        }
    }
}
