package com.landavex.heehaw.api;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

class UnauthorizedErrorHandler implements ErrorHandler {
        final ApiClient client;

        UnauthorizedErrorHandler(ApiClient apiClient) {
            client = apiClient;
        }

        /**
         * Retrofit 1.9 applies this to blocking and callback calls alike. A 401 goes on as the
         * RetrofitError itself, with its response, so that ErrorHandler2 logs out; a wrapped error
         * would lose the response on callback calls.
         */
        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            Response r = retrofitError.getResponse();
            if (r != null) {
                switch (r.getStatus()) {
                    case 401:
                        return retrofitError;
                }
            }
            return retrofitError;
        }
}
