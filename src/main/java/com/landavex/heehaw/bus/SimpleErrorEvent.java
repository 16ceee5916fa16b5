/*
 * Holds a Retrofit failure and an optional API error model, as ErrorEvent does, but has no getters
 * for them, so only toString shows them.
 */
package com.landavex.heehaw.bus;

import com.landavex.heehaw.model.BaseModel;

import retrofit.RetrofitError;

public class SimpleErrorEvent {

    private RetrofitError retrofitError;
    private BaseModel apiError;

    public SimpleErrorEvent() {
    }

    /*ErrorEvent that send some error to subscriber*/
    public SimpleErrorEvent(final RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public void setApiError(final BaseModel apiError) {
        this.apiError = apiError;
    }

    @Override
    public String toString() {
        // The output starts with ErrorEvent{, the same text ErrorEvent prints.
        return "ErrorEvent{" +
                "mRetrofitError=" + retrofitError +
                ", mApiError=" + apiError +
                '}';
    }
}
