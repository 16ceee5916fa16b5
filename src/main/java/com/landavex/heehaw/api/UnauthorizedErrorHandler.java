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
         * Retrofit applies this to blocking calls only. With no response, as on a network failure,
         * or with any status but 401, the original RetrofitError is returned. A 401 comes back
         * wrapped, with the RetrofitError as its cause.
         */
        @Override
        public Throwable handleError(RetrofitError retrofitError) {
            Response r = retrofitError.getResponse();
            if (r != null) {
                switch (r.getStatus()) {
                    case 401:
                        return new Exception(retrofitError);
                }
            }
            return retrofitError;
        }
}
