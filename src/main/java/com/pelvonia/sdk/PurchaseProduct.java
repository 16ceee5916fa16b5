package com.pelvonia.sdk;

/**
 * A product the user bought; DataCollectorManager records it as JSON in a purchase metric.
 */
public class PurchaseProduct {

    private String name;
    private Double price;
    private String product_id;

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.product_id = productId;
    }
}
