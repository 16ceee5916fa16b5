/*
 * Parses one purchase's JSON into its fields while keeping the raw text and signature that
 * verifyPurchase checks; the getters only read what the constructor set.
 */
package com.landavex.heehaw.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as Play reports it: the item type, the purchase JSON exactly as signed, and its
 * signature.
 */
public class SkuDetailsItem {
    String itemType;
    String sku;
    String developerPayload;
    String token;
    String originalJson;
    String signature;

    public SkuDetailsItem(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        // Invalid JSON throws JSONException; optString turns missing keys into empty strings
        // rather than null.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.sku = o.optString("productId");
        this.developerPayload = o.optString("developerPayload");
        // The token is read from token, else purchaseToken, else left empty, which consume rejects
        // with -1007.
        this.token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
