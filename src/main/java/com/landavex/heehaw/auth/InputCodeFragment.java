/*
 * Collects the verification code, sends it to the server and waits for the answer on the Otto bus.
 * The next button calls verifyCode, which shows a loading dialog and issues the request. The reply
 * arrives either as a User through userAvailable or as an ErrorEvent through errorAvailable, and
 * both handlers close the loading dialog. A user carrying a message is shown in a dialog first,
 * and confirming, cancelling or dismissing that dialog ends in finishWithUser, which hands the
 * user to the host activity. Events are received only while the fragment is resumed.
 */
package com.landavex.heehaw.auth;

import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.ConfirmationDialog;
import com.landavex.heehaw.dialogs.ConfirmationListener;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

/**
 * A fragment containing an edit text to allow the user to input the validation code sent to her phone number.
 */
public class InputCodeFragment extends Fragment implements DialogInterface.OnDismissListener, ConfirmationListener {

    private CodeVerificationCallback callback;

    private TextView codeField;
    private TextView resendButton;
    private TextView nextButton;
    private User user;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rejecting the host here makes a missing interface show up when the fragment is attached,
        // not at the first callback.
        if( !(activity instanceof CodeVerificationCallback) ){
            throw new IllegalArgumentException("Activity must implement CodeVerificationCallback");
        }
        callback = (CodeVerificationCallback) activity;
    }

    public InputCodeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_code, container, false);

        codeField = (TextView) view.findViewById(R.id.fragment_input_code_tv);
        resendButton = (TextView) view.findViewById(R.id.fragment_input_code_resend_btn);
        nextButton = (TextView) view.findViewById(R.id.fragment_input_code_next_btn);

        nextButton.setOnClickListener( new CodeNextClickListener(this) );
        resendButton.setOnClickListener( new CodeResendClickListener(this));

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach the fragment only
        // while it is resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // finishWithUser may already have unregistered this fragment, and Otto throws when asked
        // to unregister an object that is not registered, so that exception is swallowed.
        try{
            BusProvider.getBus().unregister(this);
        } catch( Exception e ){}
    }


    @Subscribe
    public void userAvailable( User user){
        this.user = user;
        DialogManager.dismissDialog();
        if( !TextUtils.isEmpty(this.user.getMessage())) {
            ConfirmationDialog dialog = new ConfirmationDialog(getActivity(),
                    getString(R.string.oops),
                    this.user.getMessage(),
                    getString(R.string.ok),
                    this,
                    true);
            dialog.show();
        }
        else{
            finishWithUser();
        }

    }

    private void finishWithUser(){
        // The user reaches the host whether or not a message was shown, and unregistering stops
        // later bus events from reaching this fragment.
        callback.onCodeVerified(user);

        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finishWithUser();
    }

    @Override
    public void onConfirm() {
        finishWithUser();
    }

    @Override
    public void onCancel2() {
        finishWithUser();
    }


    @Subscribe
    public void errorAvailable( ErrorEvent event) {
        DialogManager.dismissDialog();
        if( event.getRetrofitError() != null && event.getRetrofitError().isNetworkError()){
            ErrorHandler2.showRetrofitErrorWithFlag(getActivity(), event.getRetrofitError(), false);
            return;
        }
        // An API error is shown as such only when it has at least one entry; anything else falls
        // through to the generic Retrofit error display.
        if( event.getApiError()!= null &&  event.getApiError().getErrors() != null && event.getApiError().getErrors().size() > 0 ){
            ErrorHandler2.showApiErrorModel(getActivity(), event.getApiError(), false);
            return;
        }
        ErrorHandler2.showRetrofitErrorWithFlag(getActivity(), event.getRetrofitError(), false);
    }


    final void verifyCode(){
        // An empty code puts an error on the field and sends nothing, and no loading dialog is
        // opened in that case.
        if( TextUtils.isEmpty(codeField.getText())){
            codeField.setError(getString(R.string.input_code));
        }
        else {
            DialogManager.showCancelableLoading(getActivity(), false);
            ApiClient.getInstance(getActivity()).sendConfirmationCode2(codeField.getText().toString());
        }
    }

    final void resendCode(){
        callback.onResendRequested();
    }





}
