/*
 * Declares the Yahoo YQL request used for exchange rates. The first method takes the YQL text,
 * format and env as query parameters and blocks until the response is decoded; YahooApiClient
 * fills them for a USD pair.
 */
package com.landavex.heehaw.api;

import com.landavex.heehaw.model.YahooFinanceResult;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface YahooApiService {
    @GET("/v1/public/yql")
    public YahooFinanceResult getExchangeRate(@Query("q") String query, @Query("format") String format, @Query("env") String env);

    @GET("/v1/public/yql?q=select * from yahoo.finance.xchange where pair in (\"USD{toCurrency}\")&format=json&env=store://datatables.org/alltableswithkeys&callback=")
    public YahooFinanceResult getExchangeRate(@Path("toCurrency") String toCurrency);
}
