/*
 * Wraps the HeeHaw REST API behind one process-wide object. That object holds two Retrofit
 * RestAdapters, which share the server_url endpoint, one Gson converter and interceptors that add
 * the stored username and auth token. Each public method creates a HeeHawApiService proxy from one
 * of the adapters. It then either starts an asynchronous call, whose result or failure goes to a
 * fresh NullSafeEventBusCallback, or makes a blocking call and returns the decoded model. Callers
 * reach the object only through getInstance, and the first caller's Context is the one the
 * interceptors keep reading preferences from.
 */
package com.landavex.heehaw.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.landavex.heehaw.helpers.NullSafeEventBusCallback;
import com.landavex.heehaw.model.Contact.Agenda;
import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.ContactWrapper;
import com.landavex.heehaw.model.Contact.SMS;
import com.landavex.heehaw.model.ContactForm;
import com.landavex.heehaw.model.ContactFormWrapper;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Home.HistoricalItem;
import com.landavex.heehaw.model.Home.HistoricalItemDetail;
import com.landavex.heehaw.model.PhoneIndex;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.PushChat;
import com.landavex.heehaw.model.PushDevice;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.model.UserSettingsContainer;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedFile;

public class ApiClient {

    /**
     * Used for most calls. Its headers come from AuthHeaderInterceptor, and it sets no error
     * handler, so Retrofit's default error handling applies.
     */
    private RestAdapter apiAdapter;
    /**
     * Used for contact create and update, purchases, renewals, number settings, push
     * unregistering, password reset, the contact form and phone verification. Its
     * UnauthorizedErrorHandler returns the RetrofitError as it came for every status, including
     * 401.
     */
    private RestAdapter errorAwareAdapter;
    /**
     * Created lazily by getInstance; nothing in this class clears it afterwards.
     */
    private static ApiClient instance;

    @SuppressWarnings("unused")
    private static final String tag = ApiClient.class.getSimpleName();

    /**
     * Builds the client on the first call only. A later call's context is ignored, because both
     * adapters and their interceptors were already built around the first one.
     */
    public static ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    /**
     * Builds both adapters once. Each adapter gets its own interceptor instance holding this
     * client and the context, and both share the Gson instance with its date format.
     */
    private ApiClient(Context context) {

        // If JSON response contains a date then just use this string format to parse it
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        // Logging is NONE, so neither request bodies nor the auth headers are written to the log.
        apiAdapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.server_url))
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new AuthHeaderInterceptor(this, context))
                .setConverter(new GsonConverter(gson))
                .build();

        // Same endpoint, headers and converter as apiAdapter. The only difference is the error
        // handler, which Retrofit applies to blocking and callback calls.
        errorAwareAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setErrorHandler(new UnauthorizedErrorHandler(this))
                .setEndpoint(context.getString(R.string.server_url))
                .setRequestInterceptor(new SecondaryAuthHeaderInterceptor(this, context))
                .setConverter(new GsonConverter(gson))
                .build();
    }


    /**
     * Sends the registration form, including the captcha pair and vendor id, without waiting. The
     * server's User reply or the failure arrives through the callback.
     */
    public void registerUser(String userName, String emailAddress, String password, String confirmPassword ,
                             String vendorId,
                             String captchaResponse, String captchaChallenge) {
        apiAdapter.create(HeeHawApiService.class).createUser(userName, emailAddress, password, confirmPassword,
                vendorId,
                captchaResponse, captchaChallenge, new NullSafeEventBusCallback<User>());
    }

    public void updateUser2(String emailAddress, String password, String confirmPassword) {
        apiAdapter.create(HeeHawApiService.class).updateUser(emailAddress, password, confirmPassword, new
                NullSafeEventBusCallback<User>());
    }

    /**
     * Credentials and the captcha pair go as form fields to POST /user/sign_in. The auth headers
     * appear only once both username and authToken exist in the default preferences, which the
     * interceptor checks on every request.
     */
    public void signIn2(String username, String password, String captchaResponse, String captchaChallenge) {
        apiAdapter.create(HeeHawApiService.class).signIn(username, password, captchaResponse, captchaChallenge,
                new NullSafeEventBusCallback<User>());
    }

    /**
     * Asynchronous GET /user; the decoded User goes to the callback.
     */
    public void fetchUserDetails() {
        apiAdapter.create(HeeHawApiService.class).getUserDetails( new NullSafeEventBusCallback<User>());
    }

    /**
     * Blocking twin of fetchUserDetails against the same GET /user. It runs on the calling thread,
     * so it cannot be used on the Android main thread, and a failure surfaces as a thrown
     * RetrofitError.
     */
    public User getUserDetailsSync() {
        return apiAdapter.create(HeeHawApiService.class).getUserDetails();
    }

    /**
     * Contact create and update go through errorAwareAdapter, while the delete, list and favourite
     * calls below use apiAdapter.
     */
    public void createContact2(ContactWrapper contactWrapper) {
        errorAwareAdapter.create(HeeHawApiService.class).
                createContact(contactWrapper, new NullSafeEventBusCallback<Contact>());
    }

    public void updateContact2(String contactId, ContactWrapper contact) {
        errorAwareAdapter.create(HeeHawApiService.class).
                updateContact(contactId, contact, new NullSafeEventBusCallback<Contact>());
    }

    public void deleteContact2(String contactId) {
        apiAdapter.create(HeeHawApiService.class).deleteContact(contactId, new NullSafeEventBusCallback<Object>());
    }

    public void getUserContacts2() {
        apiAdapter.create(HeeHawApiService.class).getUserContacts(new NullSafeEventBusCallback<Agenda>());
    }

    public void favouriteContact2(String contactId) {
        apiAdapter.create(HeeHawApiService.class).favouriteContact(contactId , new NullSafeEventBusCallback<Object>());
    }

    /**
     * countryIso and stateToken become the country_iso and state_token query parameters of GET
     * /user/phone_numbers/available.
     */
    public void getPhoneNumbersToPurchase2(String countryIso, String stateToken) {
        apiAdapter.create(HeeHawApiService.class).getPhoneNumbersToPurchase(countryIso, stateToken,
                new NullSafeEventBusCallback<ArrayList<TwilioPhoneNumber>>());
    }

    /**
     * Asks GET /products?type=credits for the list of credit products.
     */
    public void getCreditsToPurchase2() {
        apiAdapter.create(HeeHawApiService.class).getCreditsToPurchase(new NullSafeEventBusCallback<ArrayList<Product>>());
    }

    public void getHistorical2(String phoneId) {
        apiAdapter.create(HeeHawApiService.class).getHistorical(phoneId, new NullSafeEventBusCallback<ArrayList<HistoricalItem>>());
    }

    /**
     * phoneAddr fills the {phoneNumber} path segment under the histories of the phoneToken line.
     */
    public void getHistoricalDetail2(String phoneToken, String phoneAddr) {
        apiAdapter.create(HeeHawApiService.class).getHistoricalDetail(phoneToken, phoneAddr,
                new NullSafeEventBusCallback<ArrayList<HistoricalItemDetail>>());
    }

    public void deleteHistorical2(String phoneId, String phoneNumber) {
        apiAdapter.create(HeeHawApiService.class).deleteHistorical(phoneId, phoneNumber,
                new NullSafeEventBusCallback<Object>());
    }

    public void deleteFullHistory2(String phoneId) {
        apiAdapter.create(HeeHawApiService.class).deleteFullHistory(phoneId, new NullSafeEventBusCallback<Object>());
    }

    /**
     * Blocking. On a failure this throws what UnauthorizedErrorHandler returns: the RetrofitError.
     */
    public User purchaseProduct2(String productId, String phoneNumber,  String deviceId,
                                 String purchaseDetails) {
        return errorAwareAdapter.create(HeeHawApiService.class).purchaseProduct(productId, phoneNumber,
                deviceId, purchaseDetails);
    }

    public User renewProduct2(String oldPhoneNumber, String newProductToken, String newPhoneNumber,
                              String deviceId, String purchaseDetails) {
        return errorAwareAdapter.create(HeeHawApiService.class).renewProduct(oldPhoneNumber, newProductToken,
                newPhoneNumber, deviceId, purchaseDetails);
    }

    /**
     * userToken is used as the {phoneToken} path segment of the sms_messages endpoint. The SMS
     * object is serialized as the JSON body by the Gson converter.
     */
    public void sendSMS2(String userToken, SMS sms) {
        apiAdapter.create(HeeHawApiService.class).sendSMS(userToken, sms, new NullSafeEventBusCallback<Object>());
    }

    /**
     * The PushDevice goes out as the JSON body, and the PushDevice reply is decoded for the
     * callback.
     */
    public void registerPushDevice2(PushDevice pushDevice) {
        apiAdapter.create(HeeHawApiService.class).registerPushDevice(pushDevice, new
                NullSafeEventBusCallback<PushDevice>());
    }

    /**
     * Unlike registerPushDevice2, this goes through errorAwareAdapter. The token is a path segment
     * of DELETE /user/devices.
     */
    public void unregisterPushDevice2(String token) {
        errorAwareAdapter.create(HeeHawApiService.class).unregisterPushDevice(token,
                new NullSafeEventBusCallback<Object>());
    }

    public void blockContact2(String phoneNumber) {
        apiAdapter.create(HeeHawApiService.class).blockContact(phoneNumber, new
                NullSafeEventBusCallback<BlockedPhoneNumber>());
    }

    public void unblockContact2(String contactToken) {
        apiAdapter.create(HeeHawApiService.class).unblockContact(contactToken, new
                NullSafeEventBusCallback<Object>());
    }

    public void getBlockedContacts2() {
        apiAdapter.create(HeeHawApiService.class).getBlockedContacts(new
                NullSafeEventBusCallback<ArrayList<BlockedPhoneNumber>>());
    }

    /**
     * Blocking form of getBlockedContacts2 against the same GET /user/blocked.
     */
    public ArrayList<BlockedPhoneNumber> getBlockedContactsSync2() {
        return apiAdapter.create(HeeHawApiService.class).getBlockedContactsSync();
    }

    /**
     * The settings container is sent whole as the JSON body of PUT /user/setting.
     */
    public void putUserSettings2(UserSettingsContainer userRequest) {
        apiAdapter.create(HeeHawApiService.class).putUserSettings(userRequest,
                new NullSafeEventBusCallback<User>());
    }

    /**
     * deviceId is sent as the device_id query parameter of /twilio/countries.
     */
    public void getCountriesPurchase2(String deviceId) {
        apiAdapter.create(HeeHawApiService.class).getCountriesPurchase(deviceId, new
                NullSafeEventBusCallback<ArrayList<CountryPurchase>>());
    }

    /**
     * The username is sent as the filter query parameter of GET /user/push/users, and the reply is
     * decoded as a list of User.
     */
    public void searchUserByHeeHawId2(String heeHawUsername) {
        apiAdapter.create(HeeHawApiService.class).searchUserByHeeHawId(heeHawUsername, new
                NullSafeEventBusCallback<ArrayList<User>>());
    }

    public void registerPushChat2(String username) {
        apiAdapter.create(HeeHawApiService.class).registerPushChat(username, new
                NullSafeEventBusCallback<PushChat>());
    }

    public void getPhoneIndex2() {
        apiAdapter.create(HeeHawApiService.class).getPhoneIndex(new NullSafeEventBusCallback<ArrayList<PhoneIndex>>());
    }

    /**
     * vendorId is appended as vendor_id after the fixed type=free_trial query. The reply is
     * decoded as a single Product rather than a list.
     */
    public void getFreeTrialProducts2(String vendorId) {
        apiAdapter.create(HeeHawApiService.class).getFreeTrialProducts(vendorId, new
                NullSafeEventBusCallback<Product>());
    }

    /**
     * Uses the five-argument purchaseProduct overload, which adds the vendor_id form field. Apart
     * from that it is the same blocking call as purchaseProduct2.
     */
    public User purchaseProductWithVendor(String productId, String phoneNumber, String vendorId, String deviceId, String purchaseDetails) {
        return errorAwareAdapter.create(HeeHawApiService.class).purchaseProduct(productId, phoneNumber, vendorId,
                deviceId, purchaseDetails);
    }

    /**
     * callForwardingEnabled is sent as the phone_number_setting[call_forwarding_number] form
     * field, and the boolean is sent as the text true or false.
     */
    public void putNumberSettings2(String phoneToken, String name,
                                   boolean voiceMailEnabled,
                                   String callForwardingEnabled) {
        errorAwareAdapter.create(HeeHawApiService.class).putNumberSettings(phoneToken, name,
                voiceMailEnabled, callForwardingEnabled,
                new NullSafeEventBusCallback<User>());
    }

    /**
     * Blocking form of putNumberSettings2 that returns the updated User directly.
     */
    public User putNumberSettingsSync2(String phoneToken, String name,
                                       boolean voiceMailEnabled,
                                       String callForwardingEnabled) {
        return errorAwareAdapter.create(HeeHawApiService.class).putNumberSettingsSync(phoneToken, name,
                voiceMailEnabled, callForwardingEnabled);
    }

    public void putVoiceMailSettings(String phoneToken,TypedFile typedFile) {
        // The log level is a property of the adapter, not of this proxy, so setting it here
        // applies to every service created from errorAwareAdapter. NONE is the level the
        // constructor already set.
        HeeHawApiService service = errorAwareAdapter.create(HeeHawApiService.class);
        errorAwareAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
        // Null header values are left out of the request
        service.putVoiceMailSettings(null, null, phoneToken,
                typedFile, new NullSafeEventBusCallback<User>());
    }

    /**
     * Posts the address as the email_address field to /user/reset_password. The reply is decoded
     * only as Object.
     */
    public void forgotPassword2(String emailAddress) {
        errorAwareAdapter.create(HeeHawApiService.class).forgotPassword(emailAddress, new NullSafeEventBusCallback<Object>());
    }

    /**
     * The form is wrapped in ContactFormWrapper before it is sent as the JSON body.
     */
    public void sendContactForm2(ContactForm contactForm) {
        errorAwareAdapter.create(HeeHawApiService.class).sendContactForm(new
                ContactFormWrapper(contactForm), new NullSafeEventBusCallback<Object>());
    }

    public void sendConfirmationCode2(String code) { errorAwareAdapter.create(HeeHawApiService.class)
            .sendConfirmationCode(code, new NullSafeEventBusCallback<User>()); }

    /**
     * Posts the number to /user/send_code, while sendConfirmationCode2 above posts a code to
     * /user/validate. Both decode a User reply.
     */
    public void sendPhoneNumber2(String phoneNumber) { errorAwareAdapter.create(HeeHawApiService.class)
            .sendPhoneNumber(phoneNumber, new NullSafeEventBusCallback<User>()); }
}
