package com.landavex.heehaw.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.twilio.client.Connection;
import com.twilio.client.Device;

/**
 * Reads the call from the launching intent, then prepares the screen: an outgoing call asks the
 * server for authorization, an incoming call announces its caller on the bus.
 */
class LoadingTask extends AsyncTask<Void, Void, Void> {
    final CallActivity activity;

    LoadingTask(CallActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Intent intent = activity.getIntent();
        activity.contactName = intent.getStringExtra("contactName");
        activity.toNumber = intent.getStringExtra("To");
        activity.fromNumber = intent.getStringExtra("From");
        activity.callSid = intent.getStringExtra("sid");
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.twilioManager.setCallbacks(activity, activity, activity);
        Intent intent = activity.getIntent();
        if (activity.twilioManager.isIncomingCall(intent)) {
            Connection connection = intent.getParcelableExtra(Device.EXTRA_CONNECTION);
            activity.twilioManager.setIncomingConnection(connection);
            // incomingPhoneNumber fills the views and rings.
            TwilioPhoneNumber caller = new TwilioPhoneNumber();
            caller.setPhoneNumber(connection.getParameters().get(Connection.IncomingParameterFromKey));
            BusProvider.getBus().post(caller);
        } else if (activity.toNumber == null && activity.twilioManager.getActiveConnection() != null) {
            // Opened again from the ongoing call notification, whose intent carries no call: the
            // call goes on, shown by the other party's number.
            Connection call = activity.twilioManager.getActiveConnection();
            activity.contactNameView.setText(call.getParameters().get(call.isIncoming() ? Connection.IncomingParameterFromKey : "To"));
            activity.contactNumberView.setVisibility(View.INVISIBLE);
        } else {
            // Without a contact the number takes the name slot, as for incoming calls.
            if (TextUtils.isEmpty(activity.contactName)) {
                activity.contactNameView.setText(activity.toNumber);
                activity.contactNumberView.setVisibility(View.INVISIBLE);
            } else {
                activity.contactNameView.setText(activity.contactName);
                activity.contactNumberView.setText(activity.toNumber);
            }
            // authorizationReceived or onApiError dismisses it.
            DialogManager.showLoading(activity);
            activity.trackCallEvent(activity.fromNumber, activity.toNumber);
        }
    }
}
