package com.landavex.heehaw.helpers;

import com.landavex.heehaw.model.Country;

import java.util.Comparator;

/**
 * Compare Country objects by name
 */
final class CountryNameComparator
        implements Comparator<Country> {

    /**
     * Compare two countries by name
     */
    @Override
    public int compare(Country country1, Country country2) {
        return compareByName(country1, country2);
    }

    /**
     * Compare two countries only by name
     */
    public int compareByName(
            Country paramCountry1,
            Country paramCountry2) {

        // String.compareTo is case-sensitive and compares by code unit, not by locale order, so
        // "Åland Islands" sorts after "Zimbabwe". A null name throws.
        return paramCountry1.getCountry().compareTo(paramCountry2.getCountry());
    }
}
