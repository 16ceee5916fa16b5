/*
 * Records which product failed during a purchase and at which step, either uploading to the server
 * or consuming in Google Play.
 */
package com.landavex.heehaw.model;

public class PurchaseError {

    private Product mProduct;

    private Steps mErrorAtStep;

    public Steps getErrorAtStep() {
        return mErrorAtStep;
    }

    public void setErrorAtStep( final Steps errorAtStep ) {
        mErrorAtStep = errorAtStep;
    }

    public Product getProduct() {
        return mProduct;
    }

    public void setProduct( final Product product ) {
        mProduct = product;
    }

    /**
     * Delegates to the product, so setProduct must be called first or this dereferences null.
     */
    public boolean isPackage(){
        return mProduct.isPackage();
    }

    @Override
    public String toString() {
        return String.format("PurchaseError{mErrorAtStep=%s, mProduct=%s}", mErrorAtStep, mProduct);
    }

    public enum Steps {

        UPLOAD_TO_SERVER,

        CONSUME_IN_GOOGLE_PLAY
    }
}
