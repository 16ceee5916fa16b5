/*
 * Orders HistoricalItem objects by date, newest first. Used by HomeFragment to sort its history
 * list before binding it.
 */
package com.landavex.heehaw.fragments;

import com.landavex.heehaw.model.Home.HistoricalItem;

import java.util.Comparator;

class HistoricalItemComparator implements Comparator {
    final HomeFragment fragment;

    HistoricalItemComparator(HomeFragment homeFragment) {
        fragment = homeFragment;
    }

    @Override
    public int compare(Object objectA, Object objectB) {
        return compareByDate((HistoricalItem) objectA, (HistoricalItem) objectB);
    }

    public int compareByDate(HistoricalItem a, HistoricalItem b) {
        // Compares b to a, not a to b, which reverses the natural order: an item with a later date
        // sorts before one with an earlier date.
        return b.getDate().compareTo(a.getDate());
    }
}
