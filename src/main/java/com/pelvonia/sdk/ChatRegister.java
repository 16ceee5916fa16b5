package com.pelvonia.sdk;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.pelvonia.sdk.Callbacks.AutomaticUserValidationCallback;
import com.pelvonia.sdk.Callbacks.GenericCallback;
import com.pelvonia.sdk.Callbacks.RegisterChatCallback;

/**
 *
 * Manage the user registration in the chat server
 *
 */

public class ChatRegister implements SmsContentObserver.OnSMSUpdateDatabase{

    Context ctx;
    String phoneNumber, userName;
    Country country;
    private DoubleOptinService doubleOptinService;
    ChatManagerService chatManagerService;
    private ChatPreferences chatPreferences;
    private Preferences preferences;
    AutomaticUserValidationCallback automaticUserValidationCallback;
    private SmsContentObserver smsContentObserver;

    /**
     * Registers the SMS observer as soon as the object exists. It is unregistered in
     * onReceiveSmS, after a matching validation SMS arrives, or once the secret code is confirmed.
     */
    ChatRegister(Context ctx){
        this.ctx = ctx;
        doubleOptinService = new DoubleOptinService(ctx);
        chatManagerService = new ChatManagerService(ctx);
        chatPreferences = new ChatPreferences(this.ctx);
        preferences = new Preferences(this.ctx);
        smsContentObserver = new SmsContentObserver(ctx, null, this);
        ctx.getContentResolver().registerContentObserver(smsContentObserver.getSMSURI(), true, smsContentObserver);
    }

    /**
     * If you are using the Automatic User Validation class, you can set up a callback to be called
     * once the user has been validated.
     *
     * @param automaticUserValidationCallback Callback to be called when automatic validation has been completed
     */
    public void setAutomaticUserValidationCallback(AutomaticUserValidationCallback automaticUserValidationCallback) {
        this.automaticUserValidationCallback = automaticUserValidationCallback;
    }

    /**
     * Stores the phone number, user name and country that registerWithSecretCode and the SMS
     * handler use later, so this must run first. country must not be null, since its phone code is
     * read here.
     */
    public void sendCodeRegistration(String phoneNumber, String userName, Country country, final GenericCallback callback){
        this.phoneNumber = phoneNumber;
        this.userName = userName;
        this.country = country;

        doubleOptinService.deviceDoubleoptin(phoneNumber, String.valueOf(country.getPhoneCode()), callback);
    }

    /**
     * Completes the back end user registration. If all of the necessary preference items
     * are available, the user is also registered to be able to sent and receive chat messages.
     *
     * @param secretCode Number that was previously sent to the client via SMS
     * @param callback   Callback to be called once the registration is complete
     */
    public void registerWithSecretCode(String secretCode, final GenericCallback callback) {
        // Returns without calling the callback when sendCodeRegistration has not stored a phone
        // number and user name.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(userName)) {
            return;
        }

        // The code is confirmed against the delivery value held in preferences. Chat registration
        // starts only after that confirmation succeeds.
        doubleOptinService.deviceDoubleoptinConfirmSecret(preferences.getDeliveryDoubleOptin(), secretCode,
                new GenericCallback() {
            @Override
            public void onError(PelvoniaError e) {
                callback.onError(e);
            }

            @Override
            public void onSuccess() {
                ctx.getContentResolver().unregisterContentObserver(smsContentObserver);
                // Uses the phone number, user name and country stored by sendCodeRegistration, not
                // values passed to this method.
                registerInChatPlatform(userName, phoneNumber, String.valueOf(country.getPhoneCode()), country.getIsoCode(), country.getName(), callback);
            }
        });
    }

    /**
     * Two-step registration. The chat platform registration runs first, then contacts are built
     * and the device registration is stored. The caller's callback is handed on to
     * storeDeviceRegistration.
     */
    final void registerInChatPlatform(String userName, String phoneNumber, String phoneCode, String isoCode,
                                final String countryName, final GenericCallback callback){
        this.chatManagerService.registerInChatPlatform(userName, phoneNumber, phoneCode, isoCode, countryName,
                new RegisterChatCallback(){

            @Override
            public void onRegisterChat(BaseManager user) {

                // Contacts are built before the device registration is stored.
                PelvoniaApp.with(ctx).getBaseManager().getUserManager().buildContacts();
                chatManagerService.getUserChatService().storeDeviceRegistration(callback);
            }

            @Override
            public void onError(PelvoniaError e) {
                e.printStackTrace();
                callback.onError(e);
            }
        });
    }

    /**
     * Save the user JID,API token and User data for use in the chat SDK.
     *
     * @param jid User's JID from PelvoNia SDK
     * @param apiToken Token from the PelvoNia SDK
     * @param userName User Name
     * @param callback Callback to be called once the operation is completed
     */
    public void logIn(String jid, String apiToken, String userName, GenericCallback callback){
        // The token and JID are written to preferences before storeDeviceRegistration is called.
        chatPreferences.setApiToken(apiToken);
        chatPreferences.setJid(jid);

        User user = new User();
        user.setJid(jid);
        user.setName(userName);
        chatPreferences.setUser(user);
        chatManagerService.getUserChatService().storeDeviceRegistration(callback);
    }

    /**
     * Save the user JID,API token and User data for use in the chat SDK.
     *
     * @param jid User's JID from PelvoNia SDK
     * @param apiToken Token from the PelvoNia SDK
     * @param userName User Name
     */
    public void logIn(String jid, String apiToken, String userName){
        // Same as the four-argument form, but passes a null callback.
        logIn(jid, apiToken, userName, null);
    }

    @Override
    public void onReceiveSmS(Sms sms) {
        // Only messages from the sender "PelvoNia" that contain the validation phrase are handled.
        // Any other SMS leaves the observer registered.
        if (!sms.getAddress().equalsIgnoreCase("PelvoNia")
                || !sms.getMsg().contains("Code for phone validation")) {
            return;
        }

        // Marks every SMS from this sender address as read, not just this one message.
        ContentValues values = new ContentValues();
        values.put("read", true);
        StringBuilder whereSmsIdBuilder = new StringBuilder();
        whereSmsIdBuilder.append("address='")
                .append(sms.getAddress())
                .append("'");
        Log.d("UPDATE_SMS-->" + ctx.getContentResolver().update(smsContentObserver.getSMSURI(), values, whereSmsIdBuilder.toString(), null));

        // Unregistered before validation starts, so later SMS changes no longer reach this
        // handler; onError registers it again.
        ctx.getContentResolver().unregisterContentObserver(smsContentObserver);
        // The secret code is the last word of the message
        String secretCode = sms.getMsg().substring(sms.getMsg().lastIndexOf(" ") + 1);
        registerWithSecretCode(secretCode, new GenericCallback() {
            @Override
            public void onSuccess() {
               // The automatic-validation callback is optional.
               if (automaticUserValidationCallback != null) {
                   automaticUserValidationCallback.onValidateUser();
               }
            }

            @Override
            public void onError(PelvoniaError e) {
                ctx.getContentResolver().registerContentObserver(smsContentObserver.getSMSURI(), true, smsContentObserver);
            }
        });
    }
}
