/*
 * Retrofit interface that declares the server's Twilio and phone-number endpoints as GET requests
 * with query parameters. Methods that take a callback run asynchronously and report through
 * event-bus callbacks. Three methods share the available-numbers path and differ only in whether a
 * state token or a conditions string is added.
 */
package com.landavex.heehaw.twilio.api;

import com.landavex.heehaw.helpers.EventBusCallback;
import com.landavex.heehaw.helpers.NullSafeEventBusCallback;
import com.landavex.heehaw.model.Confirmation;
import com.landavex.heehaw.model.Country;
import com.landavex.heehaw.model.Credentials;
import com.landavex.heehaw.model.TwilioPhoneNumber;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TwilioApiService {

    @GET("/twilio/capability_token")
    void getCapabilityToken(@Query("expires") int expires, EventBusCallback<Credentials> cb);

    @GET("/twilio/credentials")
    void getCredentials(NullSafeEventBusCallback<Credentials> cb);

    @GET("/twilio/countries")
    void getCountries(NullSafeEventBusCallback<List<Country>> cb);

    /**
     * Same path as getCountries, but this method has no callback, so Retrofit runs it on the
     * calling thread and returns the list directly; on Android it must not be called from the main
     * thread.
     */
    @GET("/twilio/countries")
    List<Country> getProductsCountry();

    @GET("/user/phone_numbers/available")
    void getAvailablePhones(@Query("country_iso") String countryISO, NullSafeEventBusCallback<List<TwilioPhoneNumber>> cb);

    @GET("/user/phone_numbers/available")
    void getAvailablePhonesState(@Query("country_iso") String countryISO,@Query("state_token") String stateToken,NullSafeEventBusCallback<List<TwilioPhoneNumber>> cb);

    @GET("/user/phone_numbers/available")
    void getAvailablePhonesWithCondition(@Query("country_iso") String countryISO, @Query("conditions") String conditions, NullSafeEventBusCallback<List<TwilioPhoneNumber>> cb);

    @GET("/twilio/confirmations")
    void confirmation(@Query("type") String type, @Query("from") String from, @Query("to") String to, NullSafeEventBusCallback<Confirmation> cb);
}
