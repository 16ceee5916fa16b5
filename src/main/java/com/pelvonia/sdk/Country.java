/*
 * Holds one country's name, its two ISO codes, its ISO numeric code and its phone prefix as final
 * fields that the constructor sets once; apps read them through the public getters.
 */
package com.pelvonia.sdk;

/**
 * A country of CountryHelper's table: ISO codes, ISO numeric code and phone prefix.
 */
public class Country {

    private final String isoCode;
    private final String name;
    private final String iso3Code;
    private final int numericCode;
    private final int phoneCode;

    /**
     * Package-private, so only SDK code creates a Country.
     */
    Country(String isoCode, String name, String iso3Code, int numericCode, int phoneCode) {
        this.isoCode = isoCode;
        this.name = name;
        this.iso3Code = iso3Code;
        this.numericCode = numericCode;
        this.phoneCode = phoneCode;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getName() {
        return name;
    }

    public int getPhoneCode() {
        return phoneCode;
    }
}
