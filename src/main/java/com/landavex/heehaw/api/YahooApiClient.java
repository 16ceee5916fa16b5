package com.landavex.heehaw.api;

import android.content.Context;

import com.landavex.heehaw.model.YahooFinanceResult;

import retrofit.RestAdapter;

public class YahooApiClient {
    private RestAdapter restAdapter;
    private static YahooApiClient instance;

    public static YahooApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new YahooApiClient(context);
        }
        return instance;
    }

    /**
     * No converter is set, so Retrofit's default Gson converter decodes responses. FULL logging
     * writes request URLs and response bodies to the log. The system property heehaw.yahoo.url
     * points the endpoint at a stand-in.
     */
    private YahooApiClient(Context context) {
        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setEndpoint(System.getProperty("heehaw.yahoo.url", "https://query.yahooapis.com")).build();
    }

    /**
     * Blocking call. For toCurrency "EUR" the query asks for the pair "USDEUR".
     */
    public YahooFinanceResult getExchangeRate2(String toCurrency) {
        return restAdapter.create(YahooApiService.class).getExchangeRate("select * from yahoo.finance.xchange where pair in (\"USD" + toCurrency + "\")", "json",
                "store://datatables.org/alltableswithkeys");
    }
}
