package com.landavex.heehaw.billing;

/**
 * Thrown by the billing core when a Play call fails; carries the result to report.
 */
public class BillingException extends Exception {
    private final Purchase result;

    public BillingException(int response, String message) {
        super(message);
        this.result = new Purchase(response, message);
    }

    public Purchase getResult() {
        return result;
    }
}
