package com.pelvonia.sdk;

/**
 * The exception that is thrown to indicate that a country is not supported.
 * 
 */
public final class NotValidCountryException extends Exception {
    // this field holds a description of the exception that is being thrown when the country
    // is not supported
    private static final String UNSUPPORTED_COUNTRY_EXCEPTION =
            "This country is not supported, please check the country list to "
                    + "see the list of countries that are accepted by this app.";

    /**
     * the default constructor, which uses the unsupported country message.
     */
    public NotValidCountryException() {
        // Every instance carries this same fixed message. No constructor takes a custom message or
        // a cause.
        super(UNSUPPORTED_COUNTRY_EXCEPTION);
    }

}
