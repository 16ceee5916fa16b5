/*
 * Parses a product's JSON once, at construction, into string fields and keeps the raw JSON for
 * toString. Inventory files these objects under productId, not under the sku passed in.
 */
package com.landavex.heehaw.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String description;
    String json;
    String price;
    String productId;
    String sku;
    String title;
    String type;

    public SkuDetails(String sku, String json) throws JSONException {
        this.sku = sku;
        this.json = json;
        // Malformed JSON makes the constructor throw JSONException. A missing key does not throw,
        // because optString falls back to a default.
        JSONObject o = new JSONObject(this.json);
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return this.productId;
    }

    public String getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public String getDescription() {
        return this.description;
    }

    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
