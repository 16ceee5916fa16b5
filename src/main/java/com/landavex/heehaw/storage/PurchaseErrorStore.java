/*
 * Keeps a list of PurchaseError records as one JSON array string under the purchaseErrors key in
 * the default SharedPreferences, using Gson. getInstance creates one shared store on its first
 * call and returns it afterwards. addError reads the whole list, appends and writes it all back
 * through saveErrors; clearErrors deletes the key.
 */
package com.landavex.heehaw.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.landavex.heehaw.model.PurchaseError;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PurchaseErrorStore {
    private static PurchaseErrorStore instance;

    private SharedPreferences preferences;

    public static PurchaseErrorStore getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseErrorStore(context);
        }
        return instance;
    }

    /**
     * Only the preferences are kept, not the Context.
     */
    private PurchaseErrorStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void addError(PurchaseError error) {
        List<PurchaseError> errors = getErrors();
        errors.add(error);
        saveErrors(errors);
    }

    public List<PurchaseError> getErrors() {
        // A missing key reads as "[]", an empty list, so first use needs no setup.
        String errorsJson = preferences.getString("purchaseErrors", "[]");

        Type listType = new PurchaseErrorListType(this).getType();

        Gson gson = new Gson();
        List<PurchaseError> result = gson.fromJson(errorsJson, listType);

        // Gson returns null for input such as "null" or an empty string; an empty list takes its
        // place so callers can add to it.
        if (result == null) {
            result = new ArrayList<PurchaseError>();
        }

        return result;
    }

    public void clearErrors() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("purchaseErrors");
        // commit writes to storage before returning.
        editor.commit();
    }

    public void saveErrors(List<PurchaseError> errors) {
        Gson gson = new Gson();
        String errorsJson = gson.toJson(errors);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            editor.putString("purchaseErrors", errorsJson);
        } catch (Exception e) {
        }
        editor.commit();
    }
}
