/*
 * Runs the username and password sign-in screen, with a captcha that appears only when the server
 * asks for one. attemptLogin validates the fields, encrypts the password and calls signIn2. The
 * result comes back on the Otto bus either as a User, which is stored in default preferences and
 * passed to the host, or as an ErrorEvent. An error with code 80001 or 80009 reveals the captcha
 * area and restarts a loader that fetches a captcha token and image URL; the token and the typed
 * answer are then sent with the next attempt. Other non-network errors are displayed and clear the
 * captcha state.
 */
package com.landavex.heehaw.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.captcha.CaptchaLoader;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.InputType;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.helpers.ViewUtils;
import com.landavex.heehaw.model.BaseModel;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class LoginFragment extends Fragment implements LoaderManager.LoaderCallbacks {

    private InputPhoneNumberCallback callback;


    private EditText usernameField;
    private EditText passwordField;
    private ImageView captchaImage;
    private EditText captchaField;
    private View captchaWrapper;

    /**
     * Set only by isCaptchaRequired, which resets it to false on every error event before
     * checking.
     */
    private boolean captchaRequired;
    private String captchaPublicKey;
    /**
     * Token from the last captcha load; it is sent with signIn2 and cleared by hideCaptcha or by a
     * loader reset.
     */
    private String captchaToken;
    /**
     * Filled from the captcha field at submit time, and only while captchaRequired is true and the
     * field is not empty.
     */
    private String captchaAnswer;

    private SharedPreferences preferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_login, container, false);

        usernameField = (EditText) view.findViewById(R.id.fragment_login_username_et);
        passwordField = (EditText) view.findViewById(R.id.fragment_login_password_et);
        captchaWrapper = view.findViewById(R.id.fragment_login_captcha_wrapper);
        captchaImage = (ImageView) view.findViewById(R.id.fragment_login_captcha_img);
        captchaField = (EditText) view.findViewById(R.id.fragment_login_captcha_et);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final TextView forgotPassword = (TextView) view.findViewById(R.id.fragment_login_bottom_text);
        forgotPassword.setOnClickListener(new ForgotPasswordClickListener(this));

        final TextView loginBtn = (TextView) view.findViewById(R.id.fragment_login_createaccount_btn);
        loginBtn.setOnClickListener(new LoginClickListener(this));
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature hands over an Object, which is cast to the token and
        // URL pair that the captcha loader returns.
        onCaptchaLoaded(loader, (Pair)data);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throwing on a host without InputPhoneNumberCallback reports the problem at attach time;
        // only onLoggedIn is used here.
        if (!(activity instanceof InputPhoneNumberCallback)) {
            throw new IllegalArgumentException("Activity must implement LoginCallback");
        }
        callback = (InputPhoneNumberCallback) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    public void attemptLogin() {

        // Reset errors.
        usernameField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check that the required fields are filled in.
        if (!ViewUtils.validateRequired(getActivity(), passwordField)) {
            focusView = passwordField;
            cancel = true;
        }

        if (!ViewUtils.validateRequired(getActivity(), usernameField)) {
            focusView = usernameField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            DialogManager.showLoading(getActivity());
            // The answer is taken only when the captcha is active and filled in; otherwise the
            // captcha field's text is not read.
            if( captchaRequired && captchaField != null && !TextUtils.isEmpty(captchaField.getText())){
                captchaAnswer = captchaField.getText().toString();
            }
            String encryptedPassword = null;
            try {
                // If encryption throws, encryptedPassword stays null and is passed to signIn2 as
                // null.
                encryptedPassword = AppUtils.encryptForAuth(getActivity(), password);
            } catch (Exception e) {
                e.printStackTrace();
            }


            ApiClient.getInstance(getActivity()).signIn2(username, encryptedPassword, captchaAnswer, captchaToken);
        }
    }


    @Subscribe
    public void userAvailable(User user) {
        DialogManager.dismissDialog();
        if (user != null) {

            // All four values are saved under fixed keys in default preferences before the host is
            // told of the login.
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
            editor.putString("username", user.getUsername());
            editor.putString("userEmail", user.getEmail());
            editor.putString("authToken", user.getAuthenticationToken());
            editor.putString("userToken", user.getToken());
            editor.commit(); // Do it right now, not asynchronously.

            callback.onLoggedIn(user);

        } else {
            // A null user is treated as a wrong password: the error is set on the password field
            // and focus moves there.
            passwordField.setError(getString(R.string.error_incorrect_password));
            passwordField.requestFocus();
        }
    }


    @Subscribe
    public void errorAvailable(ErrorEvent event) {
        DialogManager.dismissDialog();
        // The checks run in order: network failures are shown first, then a captcha request is
        // checked, then API errors, and only then the generic Retrofit error.
        if (event.getRetrofitError() != null && event.getRetrofitError().isNetworkError()) {
            ErrorHandler2.showRetrofitError(getActivity(), event.getRetrofitError());
            return;
        }
        // Only a captcha request keeps the captcha visible; every other non-network error below
        // calls hideCaptcha, which drops the token and the answer.
        if (isCaptchaRequired(event) ){
            showCaptcha();
            return;
        }
        if (event.getApiError() != null && event.getApiError().getErrors() != null &&
                event.getApiError().getErrors().size() > 0) {
            ErrorHandler2.showApiErrorModel(getActivity(), event.getApiError());
            hideCaptcha();
            return;
        }
        ErrorHandler2.showRetrofitError(getActivity(), event.getRetrofitError());
        hideCaptcha();
    }


    private void hideCaptcha(){
        captchaWrapper.setVisibility(View.GONE);
        captchaToken = null;
        captchaAnswer = null;
    }

    private void showCaptcha(){
        // Clears the previous answer and shows a loading dialog that onCaptchaLoaded dismisses;
        // restartLoader forces a fresh captcha instead of reusing one already loaded.
        captchaField.setText("");
        DialogManager.showLoading(getActivity());
        captchaWrapper.setVisibility(View.VISIBLE);
        getLoaderManager().restartLoader(0, null, this);
    }


    private boolean isCaptchaRequired(ErrorEvent event){

        // The flag is reset first, so any path that returns false, including an exception while
        // parsing, leaves captchaRequired false.
        captchaRequired = false;
        try {

            if (event == null) return false;
            if (event.getRetrofitError() == null) return false;
            final BaseModel errorModel = ErrorHandler2.parseErrorModel(event.getRetrofitError());

            // Error codes 80001 (with a captcha public key) and 80009 call for a captcha
            if( errorModel.getErrors() != null && errorModel.getErrors().size() > 0 ) {

                // Only the first error entry is examined. Code 80001 also needs a public key,
                // which is stored for onCreateLoader; code 80009 keeps whatever key was stored
                // before.
                if ((errorModel.getErrors().get(0)).getCode() == 80001 &&
                        ((errorModel.getErrors().get(0))).getCustom() != null &&
                        ((errorModel.getErrors().get(0))).getCustom().getCaptchaPublicKey() != null) {

                    captchaPublicKey = ((errorModel.getErrors().get(0))).getCustom().getCaptchaPublicKey();
                    captchaRequired = true;
                    return true;
                }
                if ((errorModel.getErrors().get(0)).getCode() == 80009) {
                    captchaRequired = true;
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    final void onForgotPasswordClicked(){
        final Activity activity = getActivity();
        // The dialog asks for an email address, and ForgotPasswordDialogCallback receives the
        // activity captured here as its context.
        DialogManager.showEditDialog( activity, //
                getString(R.string.forgot_password_dialog), //
                InputType.EMAIL, //
                new ForgotPasswordDialogCallback(this, activity));

    }

    @Override
    public Loader<Pair<String, String>> onCreateLoader(int id, Bundle args) {
        // Built with the key from the latest 80001 error; until such an error arrives, the key is
        // null.
        return new CaptchaLoader(getActivity(), captchaPublicKey);
    }

    public void onCaptchaLoaded(Loader<Pair<String,String>> loader, Pair<String,String> data) {
        //  data.first is the captcha token
        // data.second is the url of captcha image
        DialogManager.dismissDialog();
        // A failed load (null) or an empty image URL leaves the previous token in place and shows
        // an error instead.
        if( data == null || TextUtils.isEmpty(data.second)){
            DialogManager.showErrorDialog( getActivity(), //
                    getString(R.string.error), //
                    getString(R.string.error_loading_captcha));
        }
        else {
            // Picasso loads the image from data.second into captchaImage, scaled to 800 by 300,
            // with a placeholder shown while loading; the token is stored only on this path.
            Picasso.with(getActivity()).load(data.second) //
                    .placeholder(R.drawable.loading_captcha) //
                    .resize(800, 300) //
                    .into(captchaImage);
            captchaToken = data.first;

        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The token from a reset loader is dropped so it is not sent with a later sign-in.
        captchaToken = null;
    }
}
