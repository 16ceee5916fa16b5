/*
 * Handles the store inventory query for StoreActivity. Owned purchases are consumed first. When
 * simulation is on, an exchange rate is derived from the store prices. Each product with store
 * details is then given a title, an HTML or store description, and its local price. Finally the
 * list is sorted by credit and passed to productListCallback.
 */
package com.landavex.heehaw.activities;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.landavex.heehaw.billing.Inventory;
import com.landavex.heehaw.billing.OnInventoryListener;
import com.landavex.heehaw.billing.Purchase;
import com.landavex.heehaw.billing.SkuDetails;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.Product;
import com.landavex.hmp.release.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class StoreInventoryListener implements OnInventoryListener {
    final StoreActivity activity;
    /**
     * The largest ratio of store price to the product's stored local price seen so far. It starts
     * at 0 and carries over between calls, because each update takes the max with the current
     * value.
     */
    private float exchangeRate;

    StoreInventoryListener(StoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onInventoryResult(Purchase result, Inventory inventory) {
        // Owned purchases are consumed before the result is checked, even when the query reports
        // failure.
        if (inventory != null) {
            if (inventory.getPurchases() != null && inventory.getPurchases().size() > 0) {
                activity.billingHelper.consumeAllAsync(inventory.getPurchases(), new PurchaseStatusListener(this));
            }
        }
        DialogManager.dismissDialog();
        if (activity.billingHelper == null) {
            return;
        }
        if (result.isFailure()) {
            activity.showWarning(activity.getString(R.string.inapp_error_settingup));
        } else {
            // Must run before the loop, because bonusPrice uses the rate.
            updateExchangeRate(inventory);
            List<Product> productsWithDetails = new ArrayList<Product>();
            for (Product product : activity.products) {
                SkuDetails sd = inventory.getSkuDetails(product.getAndroidProductId());
                if (sd != null) {
                    // The comma becomes a dot so that "4,99 €" yields 4.99. The regex takes the
                    // first number in the string. Products without SKU details or without a number
                    // are left out.
                    String price = sd.getPrice().replace(',', '.');
                    Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
                    Matcher matcher = p.matcher(price);
                    if (matcher.find()) {
                        String counterValue = matcher.group();
                        // Example: credit 10, rate 1.1 and price 9.99 give a bonus of 11.0 - 9.99
                        // = 1.01.
                        float bonusPrice =
                                (product.getTwilioCallingCredit() * exchangeRate) - Float.parseFloat(counterValue);
                        String description;
                        String sdprice;
                        // For Arabic, the bonus is formatted with the German currency format and
                        // commas become dots. The format's own symbol characters are then swapped
                        // for the store price with its number removed, so the bonus shows the
                        // store's currency. The right-to-left mark keeps the bracket order
                        // correct.
                        if (Locale.getDefault().getLanguage().equals("ar")) { // Arabic locale
                            sdprice = sd.getPrice().replace(",", ".").replace(counterValue, "");
                            String extra =
                                    NumberFormat.getCurrencyInstance(Locale.GERMANY)
                                            .format(bonusPrice).replace(',', '.');
                            extra = extra.replace(extra.replaceAll("[0-9.,: ]", ""), sdprice);
                            description =
                                    "<font color='#1370b3'>" + sd.getPrice() + " Topup</font> <font color='#f17e0b'>&rlm;(+&nbsp;" + extra +
                                            "&nbsp;free)</font>";
                        } else {
                            sdprice = sd.getPrice().replaceAll("[0-9.,: ]", "");
                            String extra =
                                    NumberFormat.getCurrencyInstance().format(bonusPrice);
                            extra = extra.replace(extra.replaceAll("[0-9.,: ]", ""), sdprice);
                            description =
                                    "<font color='#1370b3'>" + sd.getPrice() + " Topup</font> <font color='#f17e0b'>(+&nbsp;" + extra +
                                            "&nbsp;free)</font>";
                        }
                        // The computed HTML is kept only when simulation is on.
                        if (!activity.simulateExchangeRate) { // use the store's own description
                            description = sd.getDescription();
                        }
                        // Products priced "$0.0" are not listed.
                        if (!sd.getPrice().equalsIgnoreCase("$0.0")) {
                            product.setTitle(sd.getTitle());
                            product.setDescription(description);
                            product.setPriceInLocalCurrency(sd.getPrice());
                            productsWithDetails.add(product);
                        }
                    }
                }
            }
            Collections.sort(productsWithDetails, new ProductCreditComparator(this));
            activity.productListCallback.onProductsLoaded(productsWithDetails);
        }
    }

    /**
     * Runs only when simulation is on. Example: a store price of 4.99 and a stored local price of
     * "5" give 0.998. The currency symbol is taken from the first parsed price, with its number
     * removed and trimmed. A parse failure returns early, so neither preference is saved.
     */
    private void updateExchangeRate(Inventory inventory) {
        if (activity.simulateExchangeRate) {
            String localCurrencySymbol = null;
            for (Product product : activity.products) {
                SkuDetails skuDetails = inventory.getSkuDetails(product.getAndroidProductId());
                if (skuDetails != null) {
                    String price = skuDetails.getPrice().replace(',', '.');
                    Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+");
                    Matcher matcher = p.matcher(price);
                    if (matcher.find()) {
                        String value = matcher.group();
                        try {
                            exchangeRate = Math.max(
                                    Float.parseFloat(value) / Float.parseFloat(product.getPriceInLocalCurrency()),
                                    exchangeRate);
                            if (localCurrencySymbol == null) {
                                localCurrencySymbol = price.replace(value, "").trim();
                            }
                        } catch (NumberFormatException exception) {
                            com.a.a.a_2.a("Locale", Locale.getDefault().toString());
                            com.a.a.a_2.a(exception);
                            return;
                        }
                    }
                }
            }
            // Saved under two keys. The symbol is null when no product price matched.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
            sharedPreferences.edit().putFloat("exchangeRateSimulated", exchangeRate).apply();
            sharedPreferences.edit().putString("deviceCurrencySymbol", localCurrencySymbol).apply();
        }
    }
}
