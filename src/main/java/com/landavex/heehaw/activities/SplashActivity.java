package com.landavex.heehaw.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.landavex.heehaw.dialogs.ErrorDialog;
import com.landavex.heehaw.loader.UserStatusLoader;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;

/**
 * Launcher. Loads the user's status (loader 0) and leads to the main screen, to the phone number
 * or code entry, or, without a session, shows the logo animation and then the log in and register
 * actions. Without network an error dialog offers a retry.
 */
public class SplashActivity extends Activity implements LoaderManager.LoaderCallbacks<Integer>,
        View.OnClickListener {

    View logoView;
    View headerView;
    View bodyView;
    View actionsView;
    View footerView;
    /**
     * The no-internet dialog; SplashRetryListener dismisses it.
     */
    Dialog errorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        logoView = findViewById(R.id.activity_splash_logo);
        headerView = findViewById(R.id.activity_splash_header);
        bodyView = findViewById(R.id.activity_splash_body);
        actionsView = findViewById(R.id.activity_splash_actions);
        footerView = findViewById(R.id.activity_splash_footer);
        findViewById(R.id.activity_splash_login_btn).setOnClickListener(this);
        findViewById(R.id.activity_splash_register_btn).setOnClickListener(this);

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Integer> onCreateLoader(int id, Bundle args) {
        return new UserStatusLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<Integer> loader, Integer status) {
        switch (status.intValue()) {
            case User.STATUS_VALIDATED:
                // The loader already saved the user.
                startActivity(new Intent(this, NavigationManagerActivity.class));
                finish();
                break;
            case User.STATUS_PHONE_NOT_PROVIDED:
            case User.STATUS_PHONE_ALREADY_USED:
                startSignUpIn(4);
                finish();
                break;
            case User.STATUS_CODE_NOT_PROVIDED:
                startSignUpIn(3);
                finish();
                break;
            case User.NO_INTERNET_CONNECTION:
                showNoInternetDialog();
                break;
            default:
                showLogoAnimation();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Integer> loader) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_splash_login_btn:
                startSignUpIn(1);
                break;
            case R.id.activity_splash_register_btn:
                startSignUpIn(2);
                break;
        }
    }

    private void startSignUpIn(int signAction) {
        Intent intent = new Intent(this, SignUpInActivity.class);
        intent.putExtra("signActionKey", signAction);
        startActivity(intent);
    }

    /**
     * Not cancelable: the retry button is the way on.
     */
    private void showNoInternetDialog() {
        errorDialog = new ErrorDialog(this, getString(R.string.no_internet),
                getString(R.string.please_check_internet_connection_try_again), Boolean.FALSE);
        errorDialog.show();
        TextView retryButton = (TextView) errorDialog.findViewById(R.id.dialog_error_tv_button);
        retryButton.setText(R.string.splash_retry);
        retryButton.setOnClickListener(new SplashRetryListener(this));
    }

    /**
     * The four views are made visible but held fully transparent, since SplashAnimationListener
     * only fades them in once the logo has faded in.
     */
    private void showLogoAnimation() {
        AlphaAnimation hidden = new AlphaAnimation(0.0f, 0.0f);
        hidden.setFillAfter(true);
        for (View view : new View[]{headerView, bodyView, actionsView, footerView}) {
            view.startAnimation(hidden);
            view.setVisibility(View.VISIBLE);
        }
        AlphaAnimation logoAnimation = new AlphaAnimation(0.0f, 1.0f);
        logoAnimation.setDuration(1000);
        logoAnimation.setAnimationListener(new SplashAnimationListener(this));
        logoView.startAnimation(logoAnimation);
    }
}
