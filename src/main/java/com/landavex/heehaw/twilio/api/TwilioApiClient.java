/*
 * Lazily created singleton that wraps a Retrofit RestAdapter. The adapter points at the server URL
 * taken from resources, parses dates with Gson and uses the auth-header interceptor. Each request
 * method builds a TwilioApiService proxy and fires an asynchronous call. The result arrives
 * through an event-bus callback, so callers read responses from the event bus, not from a return
 * value.
 */
package com.landavex.heehaw.twilio.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landavex.heehaw.helpers.EventBusCallback;
import com.landavex.heehaw.helpers.NullSafeEventBusCallback;
import com.landavex.heehaw.model.Confirmation;
import com.landavex.heehaw.model.Credentials;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class TwilioApiClient {

    private static final String TAG = TwilioApiClient.class.getSimpleName();

    private RestAdapter adapter;

    private static TwilioApiClient instance;

    /**
     * Only the first caller's context is used to build the client; later calls ignore their
     * context argument.
     */
    public static TwilioApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new TwilioApiClient(context);
        }
        return instance;
    }

    private TwilioApiClient(Context context) {
        // Timestamps must carry a numeric zone offset such as +0000, or Gson cannot parse them.
        final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

        adapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.server_twiml_url))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new AuthHeaderInterceptor(this, context))
                .setConverter(new GsonConverter(gson))
                .build();

    }

    public void requestCapabilityToken() {
        // Requests a token that lasts one day: TimeUnit turns one day into 86400 seconds, sent as
        // the expires query parameter.
        adapter.create(TwilioApiService.class).getCapabilityToken((int) TimeUnit.DAYS.toSeconds(1), new EventBusCallback<Credentials>());
    }

    public void requestAvailablePhones(String iso) {
        // Uppercasing with the English locale keeps the country code the same whatever the device
        // locale is; a null iso throws before any request is made.
        adapter.create(TwilioApiService.class).getAvailablePhones(iso.toUpperCase(Locale.ENGLISH), new NullSafeEventBusCallback<List<TwilioPhoneNumber>>());
    }


    public void requestAvailablePhonesState(String iso, String stateId) {
        adapter.create(TwilioApiService.class).getAvailablePhonesState(iso.toUpperCase(Locale.ENGLISH), stateId,new NullSafeEventBusCallback<List<TwilioPhoneNumber>>());
    }

    public void requestAvailablePhonesWithCondition(String iso, String conditions) {
        adapter.create(TwilioApiService.class).getAvailablePhonesWithCondition(iso.toUpperCase(Locale.ENGLISH), conditions,new NullSafeEventBusCallback<List<TwilioPhoneNumber>>());
    }

    public void requestConfirmation(String type, String from, String to) {
        adapter.create(TwilioApiService.class).confirmation(type, from, to, new NullSafeEventBusCallback<Confirmation>());
    }
}
