/*
 * Carries a Retrofit failure, and optionally a parsed API error model, to bus subscribers;
 * toString prints both for logging.
 */
package com.landavex.heehaw.bus;

import com.landavex.heehaw.model.BaseModel;

import retrofit.RetrofitError;

public class ErrorEvent {

    private RetrofitError retrofitError;
    /**
     * Set only through setApiError, so it stays null unless the poster fills it after
     * construction.
     */
    private BaseModel apiError;

    public ErrorEvent() {
    }

    /*ErrorEvent that send some error to subscriber*/
    public ErrorEvent(final RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public RetrofitError getRetrofitError() {
        return retrofitError;
    }

    public BaseModel getApiError() {
        return apiError;
    }

    public void setApiError(final BaseModel apiError) {
        this.apiError = apiError;
    }

    @Override
    public String toString() {
        return "ErrorEvent{" +
                "mRetrofitError=" + retrofitError +
                ", mApiError=" + apiError +
                '}';
    }
}
