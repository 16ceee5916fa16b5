/*
 * Orders products by ascending calling credit, for sorting the store list. A product that is null
 * or has no local price compares equal to anything.
 */
package com.landavex.heehaw.activities;

import com.landavex.heehaw.model.Product;

import java.util.Comparator;

class ProductCreditComparator implements Comparator {
    final StoreInventoryListener owner;

    ProductCreditComparator(StoreInventoryListener owner) {
        this.owner = owner;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByCredit((Product) lhs, (Product) rhs);
    }

    /**
     * Example: credits 5 and 10 give -1, 10 and 5 give 1, and equal credits give 0. Because
     * missing prices count as equal to everything, a list containing such products may not sort
     * into a strict credit order.
     */
    public int compareByCredit(Product product, Product comparedProduct) {
        if (product != null && comparedProduct != null) {
            if (product.getPriceInLocalCurrency() == null || comparedProduct.getPriceInLocalCurrency() == null) {
                return 0;
            }
            if (product.getTwilioCallingCredit() == comparedProduct.getTwilioCallingCredit()) {
                return 0;
            } else {
                if (product.getTwilioCallingCredit() > comparedProduct.getTwilioCallingCredit()) {
                    return 1;
                } else if (product.getTwilioCallingCredit() < comparedProduct.getTwilioCallingCredit()) {
                    return -1;
                }
            }
        } else {
            return 0;
        }
        return 0;
    }
}
