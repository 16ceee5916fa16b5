package com.pelvonia.sdk;

import android.content.Context;

import com.pelvonia.sdk.Callbacks.AutomaticUserValidationCallback;
import com.pelvonia.sdk.Callbacks.GenericCallback;

/**
 * Watches incoming SMS from construction onward and submits the received code automatically.
 */
public class DoubleOptinSmsUserValidation implements SmsContentObserver.OnSMSUpdateDatabase {


    private DoubleOptinService doubleOptinService;
    private SmsContentObserver smsContentObserver;

    private Context ctx;
    private String phoneNumber;
    private String phoneCode;

    AutomaticUserValidationCallback automaticUserValidationCallback;

    private Preferences preferences;

    public DoubleOptinSmsUserValidation(Context context){
        ctx = context;
        doubleOptinService = new DoubleOptinService(context);
        preferences = new Preferences(ctx);
        smsContentObserver = new SmsContentObserver(context, null, this);
        // Registered with descendant notifications on. It is unregistered when a matching SMS
        // arrives or a secret code is confirmed.
        context.getContentResolver().registerContentObserver(smsContentObserver.getSMSURI(), true, smsContentObserver);
    }

    /**
     * Set listener for the user validation.
     * @param automaticUserValidationCallback the listener for the user validation.
     */
    public void setAutomaticUserValidationCallback(AutomaticUserValidationCallback automaticUserValidationCallback){
        this.automaticUserValidationCallback = automaticUserValidationCallback;
    }

    /**
     * Requests a verification code using a fully configured request model.
     */
    public void requestSecretCode(DoubleOptinVerifyRequestModel doubleOptinVerifyRequestModel, GenericCallback genericCallback){
        // This overload does not update the stored phoneNumber and phoneCode fields.
        doubleOptinService.deviceDoubleoptin(doubleOptinVerifyRequestModel,genericCallback);
    }

    /**
     *  Launch an  SMS/phone call to the phone number.
     *
     * This will request user via sms, with a temporary pin code, to confirm that the phone number provided is real.
     *
     * On error the callback receives an error message.
     *
     * @param phoneNumber your user phone number.
     * @param phoneCode the phone prefix without the plus or any other #:[] character. Eg 39 is for IT
     */
    public void requestSecretCode(String phoneNumber, String phoneCode, GenericCallback genericCallback){
        this.phoneCode = phoneCode;
        this.phoneNumber = phoneNumber;
        doubleOptinService.deviceDoubleoptin(phoneNumber,phoneCode,genericCallback);
    }

    public void validationRequestCode(String secretCode, final GenericCallback genericCallback){
        // Uses the request id stored by a successful verify request. Before one succeeds, it uses
        // whatever preferences holds.
        doubleOptinService.deviceDoubleoptinConfirmSecret(preferences.getDeliveryDoubleOptin(),secretCode,new GenericCallback() {
            @Override
            public void onSuccess() {
                ctx.getContentResolver().unregisterContentObserver(smsContentObserver);
                genericCallback.onSuccess();
            }

            @Override
            public void onError(PelvoniaError error) {
                genericCallback.onError(error);
            }
        });
    }

    @Override
    public void onReceiveSmS(Sms sms) {
        // The sender is compared with "PelvoNia" ignoring case.
        if (sms.getAddress().equalsIgnoreCase("PelvoNia")) {
            // Verify your phone number
            if (sms.getMsg().contains("Code for phone validation")) {

                // Unregistered before validating, so one submission runs at a time; onError
                // registers it again.
                ctx.getContentResolver().unregisterContentObserver(smsContentObserver);

                // the code is the last word of the message
                DoubleOptinSmsUserValidation.this.validationRequestCode(sms.getMsg().substring(sms.getMsg().lastIndexOf(" ") + 1), new GenericCallback() {
                    @Override
                    public void onSuccess() {
                        // Called without a null check, so the callback must be set before a
                        // matching SMS arrives.
                        automaticUserValidationCallback.onValidateUser();
                    }

                    // On error the observer is registered again, so a later matching SMS
                    // triggers a new automatic attempt.
                    @Override
                    public void onError(PelvoniaError error) {
                        ctx.getContentResolver().registerContentObserver(smsContentObserver.getSMSURI(), true, smsContentObserver);
                    }
                });
            }
        }
    }
}
