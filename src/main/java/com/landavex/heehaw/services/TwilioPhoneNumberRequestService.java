/*
 * Buys or renews a phone number on a worker thread and reports the outcome. onHandleIntent reads
 * the number, product and country from the intent, calls one ApiClient purchase method and logs
 * analytics. processPurchaseResult then refetches the user, checks whether the new number is
 * allocated, and sets or clears the failure preferences and the saved product file. The result
 * code is shown as a toast and broadcast with the user and number; after a failed purchase, the
 * next new purchase sends an empty purchase JSON.
 */
package com.landavex.heehaw.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.crash.reporter.CrashReporter;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class TwilioPhoneNumberRequestService extends IntentService {
	
	private BroadcastSender broadcaster;
	
	private String existingNumber;
    /**
     * These request fields are set at the start of each onHandleIntent and are read by
     * processPurchaseResult and persistProduct; IntentService handles one intent at a time, so a
     * request's values are not overwritten while it runs.
     */
    private String oldPhoneNumber;
    private String newPhoneNumber;
    private String countryCode;
    private Product product;

    public TwilioPhoneNumberRequestService() {
        super("TwilioPhoneNumberRequestService");
        broadcaster = new BroadcastSender(this);
    }
    
    public TwilioPhoneNumberRequestService(String name) {
        super("TwilioPhoneNumberRequestService");
        broadcaster = new BroadcastSender(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	    	
    	//retrieve new requested phone number from passed intent
    	newPhoneNumber = intent.getStringExtra("NEW_PHONE_NUMBER");
    	oldPhoneNumber = intent.getStringExtra("OLD_PHONE_NUMBER");
    	product = intent.getParcelableExtra("SELECTED_PRODUCT");
        countryCode = intent.getStringExtra("COUNTRY_CODE");

        intent.getBooleanExtra("FORCE_A_FAILURE", false);

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        String pushToken = defaultSharedPreferences.getString("prefsPushToken", null);
    	User user = null;
		try {
			// A vendor purchase is made when existingNumber is non-empty; otherwise a renewal if
			// an old number came in; otherwise a new purchase.
			if(!TextUtils.isEmpty(existingNumber)){
				user = ApiClient.getInstance(getApplicationContext())
						.purchaseProductWithVendor(product.getToken(), newPhoneNumber, existingNumber, pushToken, product.getPurchaseJson());
			}else if(oldPhoneNumber != null) {

                // If the number is unchanged, null goes in the new-number slot; a different new
                // number is sent as given.
                if(!oldPhoneNumber.equals(newPhoneNumber)) {
                    user = ApiClient.getInstance(getApplicationContext())
                            .renewProduct2(oldPhoneNumber, product.getToken(), newPhoneNumber, pushToken, product.getPurchaseJson());
                }
                else {
                    user = ApiClient.getInstance(getApplicationContext())
                            .renewProduct2(oldPhoneNumber, product.getToken(), null, pushToken, product.getPurchaseJson());
                }

            }
			else {

                // After a previous failed request the purchase json is not sent again.
                String json = defaultSharedPreferences.getBoolean("prefsTwilioPhoneNumberRequestFailed", false)
                        ? "" : product.getPurchaseJson();
                user =  ApiClient.getInstance(getApplicationContext())
                        .purchaseProduct2(product.getToken(), newPhoneNumber, pushToken, json);
            }

        } catch (Exception e) {
            // Any failure leaves user null, which processPurchaseResult turns into result code 2
            // and the failure flag.
            e.printStackTrace();
            CrashReporter.logException(e);

            if (e instanceof RetrofitError) {

                RetrofitError retrofitError = (RetrofitError) e;
                Response response = retrofitError.getResponse();
                // body is never null here, because readResponseBody returns an empty string when
                // there is no response.
                String body = readResponseBody(response);

                if (body.contains("Error getting number from twilio")) {

                }
            }
        }
    	
    	// Analytics fire only for a non-null result on the renewal or new-purchase paths: renewals
    	// by product id, packages as purchases, other products by their calling credit as a
    	// string.
    	if(user != null && TextUtils.isEmpty(existingNumber)) {
    		if(oldPhoneNumber != null) {
				AnalyticsTracker.getInstance(getApplicationContext()).trackRenewal(product.getAndroidProductId());
			}
			else {
				if(product.isPackage()) {
					AnalyticsTracker.getInstance(getApplicationContext()).trackPurchase(product.getAndroidProductId());
				}
				else {
					AnalyticsTracker.getInstance(getApplicationContext()).trackCreditPurchase(String.valueOf(product.getTwilioCallingCredit()));
				}
			}
    	}

        int resultCode = processPurchaseResult(user);

        showResultToast(resultCode, newPhoneNumber);

    	// USER_DATA carries the purchase call's user, not the refetched one, and is null on
    	// failure.
    	Intent localIntent = new Intent();
    	localIntent.putExtra("USER_DATA", user);
        localIntent.putExtra("NEW_PHONE_NUMBER", newPhoneNumber);

        broadcaster.sendStatus(resultCode, localIntent);
    }

    // Returns 1 on success, 2 when the request failed and 3 when the number is not yet in the user's list.
    private int processPurchaseResult(User user) {

        int resultCode = 1;
        boolean raiseCrashTrace = true;

        String newPhoneNum = newPhoneNumber;
        List<TwilioPhoneNumber> twilioPhoneNumbers = null;

        if (user != null) {
            // Wait briefly before fetching the updated user.
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }

            // GET UPDATED USER DETAILS
            user =  ApiClient.getInstance(this)
                    .getUserDetailsSync();

            // Only a non-null refetch replaces the store. Otherwise the earlier stored user is
            // read below, and user stays null, which gives code 2 unless that stored list already
            // has the number.
            if (user != null) {
                HeeHaw.getDataStore().clear();
                HeeHaw.getDataStore().saveUser(this, user);
            }

            twilioPhoneNumbers = HeeHaw.getDataStore().getUser(this).getAllocatedPhoneNumbers();

            if (null != twilioPhoneNumbers) {

                for (TwilioPhoneNumber number : twilioPhoneNumbers) {
                    // Matching ignores case; a null new number never matches, so the result can
                    // then only be 2 or 3.
                    if (number.getPhoneNumber().equalsIgnoreCase(newPhoneNum)) {
                        raiseCrashTrace = false;
                        break;
                    }
                }
            }

            // On success, both failure preferences are cleared and the product file from an
            // earlier failure is deleted, so the next new purchase sends its purchase JSON again.
            if (!raiseCrashTrace) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("prefsTwilioPhoneNumberRequestFailed");
                editor.remove("prefsTwilioPhoneNumberRequestFailCountryCode");
                editor.commit();
                deleteFile("InAppPurchasedSerializedFile.binary");
            }
        }

        // On failure, the flag that makes the next new purchase send an empty purchase JSON is
        // set, the country code is stored, and the product is saved to a file.
        if (raiseCrashTrace && user == null) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("prefsTwilioPhoneNumberRequestFailed", true);
            editor.putString("prefsTwilioPhoneNumberRequestFailCountryCode", countryCode);
            editor.commit();
            persistProduct();
        }

        if (raiseCrashTrace && user == null) {

            String errorTrace = "Number purchase error: " + newPhoneNum + " from country " + countryCode +
                    " no longer available in phone number list, of size " + (twilioPhoneNumbers == null ?
                    "[null]" : twilioPhoneNumbers.size());

            Throwable throwable = new Throwable(errorTrace);
            CrashReporter.logException(throwable);
            Log.e("TwilioRequestService", errorTrace);
        }
        else {

            // This branch also runs for code 3, so a number not yet listed is still reported to
            // CrashReporter with the success text.
            String errorTrace = "Number purchase success: " + newPhoneNum + " from country " + countryCode +
                    " is available in phone number list, of size " + (twilioPhoneNumbers == null ?
                    0 : twilioPhoneNumbers.size());

            Log.d("TwilioRequestService", "Number purchase success: New purchased number: " + newPhoneNum +
                "; list size=" + (twilioPhoneNumbers == null ? 0 : twilioPhoneNumbers.size()));

            Throwable throwable = new Throwable(errorTrace);
            CrashReporter.logException(throwable);
        }

        // Example: a found number gives 1; a refetched user without the number gives 3; a null
        // user without the number gives 2.
        if (raiseCrashTrace && user == null) {
            resultCode = 2;
        } else {
            if (raiseCrashTrace) {
                resultCode = 3;
            } else {
                resultCode = 1;
            }
        }

        return resultCode;
    }

    private void persistProduct() {
        try {
            deleteFile("InAppPurchasedSerializedFile.binary");

            FileOutputStream fos = openFileOutput("InAppPurchasedSerializedFile.binary", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);

            // do not persist the JSON.
            product.setPurchaseJson("");

            // The JSON was blanked on the shared product object, so it is gone for the rest of
            // this request too; writeObject needs Product to be Serializable, and any failure is
            // only printed.
            os.writeObject(product);
            os.close();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResultToast(int resultCode, String phoneNum) {


        String message = "Purchase failed.";

        // Codes 1 and 3 both report success, with 3 adding that the number comes later; code 2, or
        // any other value, keeps the failure text.
        if (resultCode == 1) {
            message = "Purchase successful.";
        } else if (resultCode == 3) {
            message = "Purchase successful. It will be available shortly.";
        }

        // Show the toast on the main thread.
        Handler h = new Handler(getApplicationContext().getMainLooper());
        h.post(new ToastRunnable(this, message));
    }

    private String readResponseBody(Response response) {

		    String resultString = "";

            // An empty string is returned when there is no response or body, so callers can use
            // contains without a null check.
            if (null != response && null != response.getBody()) {

                BufferedReader reader = null;
                TypedInput body = response.getBody();
                StringBuilder out = null;

                try {
                    reader = new BufferedReader(new InputStreamReader(body.in()));
                    out = new StringBuilder();
                    String newLine = System.getProperty("line.separator");
                    String line;

                    // Each line gets the platform line separator appended, so the text ends with
                    // one; if reading fails partway, the lines read so far are returned.
                    while ((line = reader.readLine()) != null) {
                        out.append(line);
                        out.append(newLine);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (null != out) {
                    resultString = out.toString();
                }
            }
		return resultString;
	}
}
