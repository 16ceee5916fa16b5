/*
 * Loads the country list from AppUtils on a background thread and caches the last list so it can
 * be redelivered when the loader starts again. Results flow from loadInBackground through
 * deliverResult into setCountries. After a reset, setCountries drops the list; otherwise it stores
 * it and hands it to the framework only while the loader is started.
 */
package com.landavex.heehaw.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Country;

import java.util.ArrayList;
import java.util.List;

public class CountryLoader extends AsyncTaskLoader<List<Country>> {
    private List<Country> countries;

    public void deliverResult(List<Country> countries1) {
        setCountries(countries1);
    }

    public List<Country> loadInBackground() {
        return loadCountries();
    }

    public void onCanceled(List<Country> countries1) {
        cancelCountries(countries1);
    }

    public CountryLoader(Context context) {
        super(context);
    }

    public List<Country> loadCountries() {
        new ArrayList();
        return AppUtils.getCountries();
    }

    /**
     * After a reset the incoming list is released and not stored. A replaced list is released only
     * when it is a different object from the new one.
     */
    public void setCountries(List<Country> countries) {
        if (isReset()) {
            releaseCountries(countries);
            return;
        }
        List<Country> oldCountries = this.countries;
        this.countries = countries;
        if (isStarted()) {
            super.deliverResult(countries);
        }
        if (oldCountries != null && oldCountries != countries) {
            releaseCountries(oldCountries);
        }
    }

    /**
     * Cached data is delivered at once. A new load runs only when there is no cache or the content
     * changed since the last start.
     */
    protected void onStartLoading() {
        if (this.countries != null) {
            setCountries(this.countries);
        }
        if (takeContentChanged() || this.countries == null) {
            forceLoad();
        }
    }

    protected void onStopLoading() {
        cancelLoad();
    }

    protected void onReset() {
        // Stops any running load first, then drops the cache so that the next start loads again.
        onStopLoading();
        if (this.countries != null) {
            releaseCountries(this.countries);
            this.countries = null;
        }
    }

    public void cancelCountries(List<Country> countries) {
        // Lets the framework handle the cancelled result, then releases the unused list.
        super.onCanceled(countries);
        releaseCountries(countries);
    }

    private void releaseCountries(List<Country> countries) {
    }
}
