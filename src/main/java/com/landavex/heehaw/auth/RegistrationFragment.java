/*
 * Collects an email, a username and two password entries, and validates them locally. It then
 * sends a registration request through the API client with both passwords encrypted. The result
 * comes back later on the event bus. A User event stores the credentials in the default shared
 * preferences and hands the user to the host activity's phone-number callback; an ErrorEvent shows
 * the error instead. The fragment is subscribed only between onResume and onPause, so replies
 * posted while it is paused do not reach it. Helper listeners in this package call validateForm,
 * submitRegistration and updatePasswordIndicator.
 */
package com.landavex.heehaw.auth;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.helpers.ViewUtils;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.regex.Pattern;

public class RegistrationFragment extends Fragment {

    private EditText emailField;
    private EditText usernameField;
    EditText passwordField;
    EditText passwordRepeatField;
    /**
     * Set in onAttach. It receives the registered user once the server reply arrives in
     * userAvailable.
     */
    private InputPhoneNumberCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The check fails at attach time if the host cannot take the result, rather than later
        // when userAvailable runs.
        if (activity instanceof InputPhoneNumberCallback) {
            callback = (InputPhoneNumberCallback) activity;
        } else {
            throw new IllegalArgumentException("Activity must implement RegistrationCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_registration, container, false);
        emailField = (EditText) rootView.findViewById(R.id.fragment_register_email_et);
        usernameField = (EditText) rootView.findViewById(R.id.fragment_register_username_et);
        passwordField = (EditText) rootView.findViewById(R.id.fragment_register_password_et);
        passwordRepeatField = (EditText) rootView.findViewById(R.id.fragment_register_passwordrepeat_et);
        // The create-account and terms listeners both keep a reference to this fragment and call
        // back into it.
        rootView.findViewById(R.id.fragment_register_createaccount_btn).setOnClickListener(new CreateAccountClickListener(this));

        rootView.findViewById(R.id.fragment_register_terms_conditions_btn).setOnClickListener(new TermsClickListener(this));


        passwordField.addTextChangedListener(new PasswordTextWatcher(this));
        passwordRepeatField.addTextChangedListener(new PasswordRepeatTextWatcher(this));
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registration is balanced with onPause. Otto throws if an object that is not registered
        // is unregistered, so the two must stay paired.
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

    /**
     * Bus subscriber for the User that follows a registration request. The loading dialog is
     * always dismissed first. A null user, or one with an empty authentication token, stops there:
     * nothing is stored and the screen stays open.
     */
    @Subscribe
    public void userAvailable(User user) {
        DialogManager.dismissDialog();
        if (user != null && !TextUtils.isEmpty(user.getAuthenticationToken())) {
            // Saves the username, email and both tokens in the app's default preferences. commit
            // writes them synchronously, before the callback runs.
            SharedPreferences preferenceManager = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = preferenceManager.edit();
            editor.putString("username", user.getUsername());
            editor.putString("userEmail", user.getEmail());
            editor.putString("authToken", user.getAuthenticationToken());
            editor.putString("userToken", user.getToken());
            editor.commit();
            // Statuses 1 and 2 go to the validated path, and 3 asks for a phone number with false
            // as the second argument. Any other value, for example 0, is rewritten to 1 and then
            // treated as validated.
            switch (user.getValidationStatus()) {
                case 1:
                case 2:
                    callback.onPhoneNumberValidated(user);
                    break;
                case 3:
                    callback.onPhoneNumberRequired(user, false);
                    break;
                default:
                    user.setValidationStatus(1);
                    callback.onPhoneNumberValidated(user);
                    break;
            }
        }
    }

    /**
     * Picks one of three displays. A network failure shows the Retrofit error. Otherwise an API
     * error model with at least one entry is shown. Otherwise the Retrofit error is shown.
     */
    @Subscribe
    public void errorAvailable(ErrorEvent event) {
        DialogManager.dismissDialog();
        if (event.getRetrofitError() != null && event.getRetrofitError().isNetworkError()) {
            ErrorHandler2.showRetrofitError(getActivity(), event.getRetrofitError());
        } else {
            if (event.getApiError() != null && event.getApiError().getErrors() != null && event.getApiError().getErrors().size() > 0) {
                ErrorHandler2.showApiErrorModel(getActivity(), event.getApiError());
            } else {
                ErrorHandler2.showRetrofitError(getActivity(), event.getRetrofitError());
            }
        }
    }

    /**
     * The checks run in order and && stops at the first failure: email required, username,
     * password required, repeat required, password format and match, then email format. Each
     * failing check sets an error and requests focus, so only the first problem is shown. Example:
     * with an empty email and a bad username, only the email error appears.
     */
    final boolean validateForm() {
        return ViewUtils.validateRequired(getActivity(), emailField) &&
                validateUsername(usernameField) &&
                ViewUtils.validateRequired(getActivity(), passwordField) &&
                ViewUtils.validateRequired(getActivity(), passwordRepeatField) &&
                validatePasswords() && validateEmail();
    }

    /**
     * Compares the text of the passed field with s and sets the same trailing icon on both
     * password fields. The icon is a cross when s is empty or the texts differ, and the beat
     * drawable when they are equal. The parameter shadows the passwordField field, so the this.
     * references always target the fragment's own fields. Example: field "abc" with s "abc" gives
     * beat on both; s "ab" gives cross on both.
     */
    final void updatePasswordIndicator(EditText passwordField, Editable s) {

        if (TextUtils.isEmpty(s)) {
            this.passwordRepeatField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cross), null);
            this.passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cross), null);
        } else {
            if (passwordField.getText().toString().equals(s.toString())) {

                this.passwordRepeatField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.beat), null);
                this.passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.beat), null);

            } else {
                this.passwordRepeatField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cross), null);
                this.passwordField.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cross), null);
            }
        }
    }

    /**
     * Accepts 3 to 31 ASCII letters or digits, both limits inclusive. An empty field is reported
     * first, then any other character, then the length. Example: "ab" passes the pattern but fails
     * the length; "john_doe" fails the pattern because of the underscore.
     */
    private boolean validateUsername(EditText usernameField) {
        boolean valid = false;
        if (TextUtils.isEmpty(usernameField.getText())) {
            usernameField.setError(getString(R.string.error_empty_field));
            usernameField.requestFocus();
        } else {
            if (!Pattern.compile("[A-Za-z0-9]+").matcher(usernameField.getText()).matches()) {
                usernameField.setError(getString(R.string.error_only_alpha));
                usernameField.requestFocus();
            } else {
                if (usernameField.getText().length() < 3 || usernameField.getText().length() > 31) {
                    usernameField.setError(getString(R.string.error_username_min_chars, 3, 31));
                    usernameField.requestFocus();
                } else {
                    valid = true;
                }
            }
        }
        return valid;
    }

    private boolean validateEmail() {
        // Android's built-in EMAIL_ADDRESS pattern must match the whole text, not just part of it.
        boolean valid = Patterns.EMAIL_ADDRESS.matcher(emailField.getText()).matches();
        if (!valid) {
            emailField.setError(getString(R.string.error_invalid_email));
            emailField.requestFocus();
        }
        return valid;
    }

    /**
     * The password must be one or more ASCII letters or digits, and the repeat must then equal it
     * exactly. The repeat is not checked against the pattern on its own, because matching the
     * password implies it passes. On a mismatch the error is set on the repeat field, but focus
     * goes to the first password field.
     */
    private boolean validatePasswords() {
        boolean valid = false;
        if (!Pattern.compile("[A-Za-z0-9]+").matcher(passwordField.getText()).matches()) {
            passwordField.setError(getString(R.string.error_only_alpha));
            passwordField.requestFocus();
        } else {
            if (!passwordField.getText().toString().equals(passwordRepeatField.getText().toString())) {
                passwordRepeatField.setError(getString(R.string.error_pass_unmatch));
                passwordField.requestFocus();
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Called only after validateForm() passes. Both passwords are encrypted separately. If either
     * throws, the loading dialog is dismissed, a message is shown and no request is sent.
     */
    final void submitRegistration() {
        // The loading dialog is shown before encryption. It is then dismissed either by the catch
        // below or by one of this fragment's bus handlers.
        DialogManager.showLoading(getActivity());
        String pass = passwordField.getText().toString();
        String passRepeat = passwordRepeatField.getText().toString();
        try {
            pass = AppUtils.encryptForAuth(getActivity(), pass);
            passRepeat = AppUtils.encryptForAuth(getActivity(), passRepeat);
        } catch (Exception e) {
            e.printStackTrace();
            DialogManager.dismissDialog();
            Toast.makeText(getActivity(), R.string.error_registration_not_sent, Toast.LENGTH_LONG).show();
            return;
        }
        // No result is read here. This fragment learns the outcome only through userAvailable or
        // errorAvailable.
        String deviceKey = AppUtils.getDeviceKey(getActivity());
        ApiClient.getInstance(getActivity()).registerUser(
                usernameField.getText().toString(),
                emailField.getText().toString(),
                pass,
                passRepeat,
                deviceKey,
                null,
                null);
    }
}
