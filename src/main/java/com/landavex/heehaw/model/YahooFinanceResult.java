/*
 * Maps a query response made of nested query, results and rate objects, and reduces it to one
 * exchange rate in getRate. Any level may be absent: getRate checks the levels from the outside in
 * and logs the first one missing.
 */
package com.landavex.heehaw.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class YahooFinanceResult {

    private YQLQuery query;

    private static final String TAG = YahooFinanceResult.class.getSimpleName();

    public YQLQuery getQuery() {
        return query;
    }

    public void setQuery(YQLQuery query) {
        this.query = query;
    }

    /**
     * Returns 1.0 whenever a level is null or the rate text fails to parse, and returns the parsed
     * value otherwise. Example: "0.91" gives 0.91f, while "N/A" gives 1.0f after the stack trace
     * is printed. Callers therefore cannot tell a real rate of 1.0 from a failure.
     */
    public float getRate(){

        float retVal = 1.0f;
        if (getQuery() == null) {
            Log.d(TAG, "getQuery == null");
        } else if (getQuery().getResults() == null) {
            Log.d(TAG, "getQuery().getResults() == null");
        } else if (getQuery().getResults().getRate() == null) {
            Log.d(TAG, "getQuery().getResults().getRate() == null");
        } else {
            try {
                retVal = Float.parseFloat(getQuery().getResults().getRate().getRate());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return retVal;
    }

    public class YQLQuery {

        public YQLResult getResults() {
            return results;
        }

        public void setResults(YQLResult results) {
            this.results = results;
        }

        /**
         * Public despite its accessors, so code can read or replace it directly.
         */
        public YQLResult results;
    }

    public class YQLResult {
        private YQLRate rate;

        public YQLRate getRate() {
            return rate;
        }

        public void setRate(YQLRate rate) {
            this.rate = rate;
        }
    }

    /**
     * The constructor is private, and Gson still builds this class through reflection when it
     * parses a response.
     */
    class YQLRate {
        /**
         * Read from the capitalized key "Rate", kept as text, and parsed to a float only in
         * getRate.
         */
        @SerializedName("Rate")
        private String rate;

        private YQLRate() {
        }

        public String getRate() {
            return rate;
        }

        public void setRate(String rate) {
            this.rate = rate;
        }
    }
}
