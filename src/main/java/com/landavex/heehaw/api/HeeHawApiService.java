/*
 * Declares the HeeHaw REST endpoints for Retrofit 1, which turns each method into an HTTP request
 * against the endpoint set in ApiClient. A void method ending in a Callback runs in the background
 * and reports to that callback. A method returning a type blocks the calling thread and either
 * returns the decoded body or throws RetrofitError. FormUrlEncoded methods send their Field values
 * as a form body, and Body objects are written as JSON by the Gson converter. Path values fill the
 * braces in the relative URL.
 */
package com.landavex.heehaw.api;

import com.landavex.heehaw.helpers.NullSafeEventBusCallback;
import com.landavex.heehaw.model.Contact.Agenda;
import com.landavex.heehaw.model.Contact.BlockedPhoneNumber;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.ContactWrapper;
import com.landavex.heehaw.model.Contact.SMS;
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

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface HeeHawApiService {
    /**
     * Registration form: vendor_id sits outside the user[...] group, while the captcha pair sits
     * inside it.
     */
    @FormUrlEncoded
    @POST("/user")
    public void createUser(@Field("user[username]") String userName, @Field("user[email_address]") String emailAddress,
                                   @Field("user[password]") String password, @Field("user[confirm_password]") String confirmPassword,
                                   @Field("vendor_id") String vendorId,
                                   @Field("user[captcha_response]") String captchaResponse,
                                   @Field("user[captcha_challenge]") String captchaChallenge,
                                   Callback<User> cb);

    /**
     * PUT on the same /user path that createUser posts to, carrying only the email and password
     * fields.
     */
    @FormUrlEncoded
    @PUT("/user")
    public void updateUser(@Field("user[email_address]") String emailAddress,
                           @Field("user[password]") String password, @Field("user[confirm_password]") String confirmPassword,
                           Callback<User> cb);

    /**
     * Declares NullSafeEventBusCallback itself rather than the Callback interface, so callers must
     * pass that type.
     */
    @FormUrlEncoded
    @POST("/user/sign_in")
    public void signIn(@Field("user[username]") String username, @Field("user[password]") String password,
                       @Field("user[captcha_response]") String captchaResponse,
                       @Field("user[captcha_challenge]") String captchaChallenge,
                       NullSafeEventBusCallback<User> cb);

    @FormUrlEncoded
    @POST("/user/send_code")
    public void sendPhoneNumber(@Field("phone_number") String phoneNumber, Callback<User> cb);

    @FormUrlEncoded
    @POST("/user/validate")
    public void sendConfirmationCode(@Field("code") String code, Callback<User> cb);

    /**
     * Posts with no body or fields, and the reply is decoded only as Object.
     */
    @POST("/user/resend")
    public void resendConfirmationCode(Callback<Object> cb);

    /**
     * This method and the next share GET /user. Retrofit tells them apart by the trailing Callback
     * in this one and the User return type in the other.
     */
    @GET("/user")
    public void getUserDetails(Callback<User> cb);

    @GET("/user")
    public User getUserDetails();

    @DELETE("/user/sign_out")
    public void logout(Callback<Object> cb);

    @POST("/user/agenda/contacts")
    public void createContact(@Body ContactWrapper contact, Callback<Contact> cb);

    /**
     * Example: contactId abc gives PUT /user/agenda/contacts/abc, with the wrapper as the JSON
     * body.
     */
    @PUT("/user/agenda/contacts/{contactId}")
    public void updateContact(@Path("contactId") String contactId , @Body ContactWrapper contact, Callback<Contact> cb);

    @DELETE("/user/agenda/contacts/{contactId}")
    public void deleteContact(@Path("contactId") String contactId, Callback<Object> cb);

    @FormUrlEncoded
    @POST("/user/reset_password")
    public void forgotPassword(@Field("email_address") String emailAddress, Callback<Object> cb);

    /**
     * The type=credits query is fixed in the path. This method and the next are the asynchronous
     * and blocking forms of the same request.
     */
    @GET("/products?type=credits")
    public void getCreditsToPurchase(Callback<ArrayList<Product>> cb);

    @GET("/products?type=credits")
    public ArrayList<Product> getCreditsToPurchase();

    @GET("/twilio/countries")
    public void getCountriesPurchase(@Query("device_id") String deviceId, Callback<ArrayList<CountryPurchase>> cb);

    /**
     * countryIso and stateToken are appended as the country_iso and state_token query parameters.
     */
    @GET("/user/phone_numbers/available")
    public void getPhoneNumbersToPurchase(@Query("country_iso") String countryIso, @Query("state_token") String stateToken,
                                          Callback<ArrayList<TwilioPhoneNumber>> cb);

    @GET("/user/agenda")
    public void getUserContacts(Callback<Agenda> cb);

    /**
     * This method and the next two all POST to /products/{productId}/purchase. This one reports
     * through a callback. The blocking one after it sends no vendor_id, and the last one adds a
     * vendor_id field; Java tells the blocking pair apart by parameter count, four versus five.
     */
    @FormUrlEncoded
    @POST("/products/{productId}/purchase")
    public void purchaseProductAsync(@Path("productId") String productId, @Field("product[phone_number]") String phoneNumber,
                                         @Field("device_id") String deviceId,
                                         @Field("purchase_details") String purchaseDetails,
                                         Callback<User> cb);

    @FormUrlEncoded
    @POST("/products/{productId}/purchase")
    public User purchaseProduct(@Path("productId") String productId, @Field("product[phone_number]") String phoneNumber,
                                         @Field("device_id") String deviceId,
                                         @Field("purchase_details") String purchaseDetails);

    @FormUrlEncoded
    @POST("/products/{productId}/purchase")
    public User purchaseProduct(@Path("productId") String productId, @Field("product[phone_number]") String phoneNumber,
                                @Field("vendor_id") String vendorId,
                                @Field("device_id") String deviceId,
                                @Field("purchase_details") String purchaseDetails);

    /**
     * The JSON object is decoded into a map from each top-level key to a Product list, so a reply
     * with two keys gives a map of size two.
     */
    @GET("/products")
    public Map<String, ArrayList<Product>> getPackagesPerCountry();

    /**
     * Every field except device_id and purchase_details is grouped under purchase[...].
     */
    @FormUrlEncoded
    @POST("/products/renew")
    public User renewProduct(@Field("purchase[old_phone_number]") String oldPhoneNumber,
                             @Field("purchase[new_package_token]") String newPackageToken,
                             @Field("purchase[new_phone_number]") String newPhoneNumber,
                             @Field("device_id") String deviceId,
                             @Field("purchase_details") String purchaseDetails);
    @GET("/user/phone_numbers/{phoneId}/histories")
    public void getHistorical(@Path("phoneId") String phoneId, Callback<ArrayList<HistoricalItem>> cb);

    @GET("/user/phone_numbers/{phoneToken}/histories/{phoneNumber}")
    public void getHistoricalDetail(@Path("phoneToken") String phoneToken,
                                    @Path("phoneNumber") String phoneNumber, Callback<ArrayList<HistoricalItemDetail>> cb);

    /**
     * The line token goes in the path and the other number in the phone_number_contact field.
     * deleteFullHistory below sends DELETE to ultra_boom with the line token alone.
     */
    @FormUrlEncoded
    @POST("/user/phone_numbers/{phoneId}/boom")
    public void deleteHistorical(@Path("phoneId") String phoneId,
                                 @Field("phone_number_contact") String phoneNumber,
                                 Callback<Object> cb);

    @DELETE("/user/phone_numbers/{phoneId}/ultra_boom")
    public void deleteFullHistory(@Path("phoneId") String phoneId, Callback<Object> cb);

    /**
     * The line token is the path segment, and the SMS object is the JSON body.
     */
    @POST("/user/phone_numbers/{phoneToken}/sms_messages")
    public void sendSMS(@Path("phoneToken") String phoneToken,
                        @Body SMS sms, Callback<Object> cb);

    /**
     * Sends PATCH with no body or fields, so only the path carries the contact id.
     */
    @PATCH("/user/agenda/contacts/{contactId}/favourite")
    public void favouriteContact(@Path("contactId") String contactId, Callback<Object> cb);

    @POST("/user/devices")
    public void registerPushDevice(@Body PushDevice device, Callback<PushDevice> cb);

    @DELETE("/user/devices/{token}")
    public void unregisterPushDevice(@Path("token") String token, Callback<Object> cb);

    /**
     * Posts the number as blocked_phone_number[phone_number]. unblockContact instead takes
     * blocked_phone_number[token], not a number.
     */
    @FormUrlEncoded
    @POST("/user/block")
    public void blockContact(@Field("blocked_phone_number[phone_number]") String phoneNumber,
                             Callback<BlockedPhoneNumber> cb);

    @FormUrlEncoded
    @POST("/user/unblock")
    public void unblockContact(@Field("blocked_phone_number[token]") String token, Callback<Object> cb);

    /**
     * This method and the next are the asynchronous and blocking forms of GET /user/blocked.
     */
    @GET("/user/blocked")
    public void getBlockedContacts( Callback<ArrayList<BlockedPhoneNumber>> cb);

    @GET("/user/blocked")
    public ArrayList<BlockedPhoneNumber> getBlockedContactsSync();

    @PUT("/user/setting")
    public void putUserSettings(@Body UserSettingsContainer userSettingsContainer,
                                   NullSafeEventBusCallback<User> cb);

    /**
     * filter is the only parameter: for filter=abc the request is GET /user/push/users?filter=abc.
     */
    @GET("/user/push/users")
    public void searchUserByHeeHawId(@Query("filter") String filter, Callback<ArrayList<User>> cb);

    @FormUrlEncoded
    @POST("/user/push")
    public void registerPushChat(@Field("user[username]") String username, Callback<PushChat> cb);

    /**
     * Like signIn, this takes NullSafeEventBusCallback directly.
     */
    @GET("/user/phone_numbers")
    public void getPhoneIndex(NullSafeEventBusCallback<ArrayList<PhoneIndex>> cb);

    /**
     * The fixed type=free_trial stays in the path and vendor_id is appended after it. For example,
     * vendorId v1 gives /products?type=free_trial&vendor_id=v1.
     */
    @GET("/products?type=free_trial")
    public void getFreeTrialProducts(@Query("vendor_id") String vendorId, Callback<Product> cb);

    @GET("/products?type=free_trial")
    public Product getFreeTrialProducts(@Query("vendor_id") String vendorId);

    /**
     * The boolean field is sent as its text, true or false. The next two methods use the same URL:
     * one is blocking, and the other is multipart for a voice mail file.
     */
    @FormUrlEncoded
    @PUT("/user/phone_numbers/{numberToken}/setting")
    public void putNumberSettings(@Path("numberToken") String numberToken, @Field("phone_number_setting[name]") String name,
                               @Field("phone_number_setting[voice_mail_enabled]") boolean voiceMailEnabled,
                               @Field("phone_number_setting[call_forwarding_number]") String callForwardingNumber,
                               NullSafeEventBusCallback<User> cb);

    @FormUrlEncoded
    @PUT("/user/phone_numbers/{numberToken}/setting")
    public User putNumberSettingsSync(@Path("numberToken") String numberToken, @Field("phone_number_setting[name]") String name,
                                      @Field("phone_number_setting[voice_mail_enabled]") boolean voiceMailEnabled,
                                      @Field("phone_number_setting[call_forwarding_number]") String callForwardingNumber);
    /**
     * Multipart body carrying the file as the phone_number_setting[voice_mail] part. The two
     * header parameters let callers set Content-Length and Content-Transfer-Encoding per request.
     */
    @Multipart
    @PUT("/user/phone_numbers/{numberToken}/setting")
    public void putVoiceMailSettings(@Header("Content-Length") String contentLength,
                               @Header("Content-Transfer-Encoding") String contentTransferEncoding,
                               @Path("numberToken") String numberToken,
                               @Part("phone_number_setting[voice_mail]") TypedFile voiceMail,
                               NullSafeEventBusCallback<User> cb);

    /**
     * Returns Retrofit's raw Response, so the body skips the converter and the caller reads the
     * status and body itself.
     */
    @FormUrlEncoded
    @POST("/products/{productId}/purchase_error")
    public Response putPurchaseError(@Path("productId") String productId,
                                     @Field("purchase_receipt") String purchaseReceipt);

    /**
     * Same path as forgotPassword, but with no email field.
     */
    @POST("/user/reset_password")
    public void resetPassword(Callback<Object> cb);

    /**
     * The wrapper is written as the JSON body to /user/contact_email.
     */
    @POST("/user/contact_email")
    public void sendContactForm(@Body ContactFormWrapper wrapper, Callback<Object> cb);
}
