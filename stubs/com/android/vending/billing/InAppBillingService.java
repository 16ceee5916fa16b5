// Stand-in for Google Play's in-app billing service (bound through the action
// "com.android.vending.billing.InAppBillingService.BIND"; declared in the app's manifest so that it
// resolves on a device without Play and under Robolectric with robolectric.bindRealServices=true).
// It answers unpaid: billing is supported, SKU details are made from the SKUs asked for (titled,
// described and priced as the store listing stubs/standin/catalogue.json lists them, in dollars,
// unless the setting "price" overrides the price; a SKU the listing lacks has no details), nothing is owned, and a purchase ends as cancelled by the user
// (RESPONSE_CODE 1); an item still owned can't be bought again (7) until it is consumed. Only
// tests set "paid": a purchase then succeeds and is owned until consumed, but it is signed by no
// key (empty signature), so the app's signature check refuses it.
// The buy intent stands for Play's purchase screen: the Intent it holds is that screen's result
// (under Robolectric a test hands it to the activity's onActivityResult with RESULT_OK).
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InAppBillingService extends Service {

    /** Price Play shows for every SKU instead of the listing's; tests may set one. */
    public static String price;
    private static final Pattern LISTED = Pattern.compile("\"android_product_id\": \"([^\"]+)\", \"title\": \"([^\"]+)\", "
            + "\"description\": \"([^\"]+)\", \"price\": \"([^\"]+)\"");
    /** Set only by tests: purchases are then paid (and still unsigned). */
    public static boolean paid;
    /** Owned purchases: purchase token -> purchase JSON (tests may clear it). */
    public static final Map<String, String> owned = new LinkedHashMap<String, String>();
    private static int orders;

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            try {
                Map<String, String[]> listing = listing();
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    String[] listed = listing.get(sku);
                    if (listed != null) {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", price != null ? price : listed[2])
                                .put("title", listed[0]).put("description", listed[1]).toString());
                    }
                }
            } catch (JSONException | IOException e) {
                return response(6);
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            Intent result = new Intent("com.android.vending.billing.PURCHASE").putExtra("RESPONSE_CODE", 1);
            synchronized (owned) {
                for (String json : owned.values()) {
                    if (json.contains("\"productId\":\"" + sku + "\"")) {
                        return response(7); // already owned: bought and not consumed yet
                    }
                }
                if (paid) {
                    String token = packageName + "." + sku + "." + (++orders);
                    try {
                        String json = new JSONObject().put("orderId", "GPA.standin-" + orders)
                                .put("packageName", packageName).put("productId", sku)
                                .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                                .put("developerPayload", payload).put("purchaseToken", token).toString();
                        owned.put(token, json);
                        result.putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
                                .putExtra("INAPP_DATA_SIGNATURE", "");
                    } catch (JSONException e) {
                        return response(6);
                    }
                }
            }
            Bundle bundle = response(0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, orders, result,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            return bundle;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> skus = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            synchronized (owned) {
                for (String json : owned.values()) {
                    try {
                        skus.add(new JSONObject(json).getString("productId"));
                    } catch (JSONException e) {
                        return response(6);
                    }
                    data.add(json);
                    signatures.add("");
                }
            }
            Bundle bundle = response(0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return bundle;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (owned) {
                return owned.remove(purchaseToken) != null ? 0 : 8;
            }
        }
    };

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The store listing: each SKU's title, description and price in dollars, as the Play console holds it. */
    static Map<String, String[]> listing() throws IOException {
        Map<String, String[]> prices = new LinkedHashMap<String, String[]>();
        Matcher m = LISTED.matcher(new String(Files.readAllBytes(Paths.get("stubs/standin/catalogue.json")), StandardCharsets.UTF_8));
        while (m.find()) {
            prices.put(m.group(1), new String[] {m.group(2), m.group(3), "$" + m.group(4)});
        }
        return prices;
    }
}
