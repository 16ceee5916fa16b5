/*
 * Runs a help screen whose FAQ and terms entries open URLs in an in-app web view, while the
 * contact entry opens a report dialog; the chat and feedback entries are hidden. While resumed,
 * the fragment is registered on the Otto bus, and its two subscribers track the outcome of a
 * report sent from that dialog. An error event marks the report as failed, and any other event
 * posted while the dialog is showing counts as success, closing it with a toast. The dialog
 * reference is kept so the handlers and lifecycle methods can dismiss it.
 */
package com.landavex.heehaw.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.landavex.heehaw.activities.EmbeddedWebView;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

public class HelpFragment extends BaseFragment implements View.OnClickListener {

    private Dialog reportDialog;
    /**
     * Static, so every instance and other code share it; error events set it to true and a
     * successful send resets it to false.
     */
    public static boolean errorReported;

    private TextView faqView;
    private TextView contactView;
    private TextView chatView;
    private TextView feedbackView;
    private TextView termsView;

    public static HelpFragment newInstance() {
        HelpFragment fragment = new HelpFragment();
        return fragment;
    }

    public HelpFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_help, container, false);
        return root;
    }

    @Override
    public void initViews() {
        faqView  = ((TextView)getView().findViewById(R.id.fragment_help_tv_faq));
        contactView = (TextView) getView().findViewById(R.id.fragment_help_tv_contact);
        chatView = (TextView) getView().findViewById(R.id.fragment_help_tv_chat);
        //disabling this option
        chatView.setVisibility(View.GONE);
        feedbackView = (TextView) getView().findViewById(R.id.fragment_help_tv_feedback);
        //hides the option to leave feedback
        feedbackView.setVisibility(View.GONE);
        termsView = (TextView) getView().findViewById(R.id.fragment_help_tv_terms);
    }

    @Override
    public void onDataReady() {
    }

    @Override
    public void setListeners() {
        faqView.setOnClickListener(this);
        contactView.setOnClickListener(this);
        chatView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        termsView.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so bus events reach this fragment only while it is
        // resumed.
        BusProvider.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
        // Only a dialog that is no longer showing is released here; a visible one stays until
        // onDestroyView.
        if(reportDialog != null && !reportDialog.isShowing()){
            reportDialog.dismiss();
            reportDialog = null;
        }
    }

    @Override
    public void onDestroyView() {
        if(reportDialog != null){
            reportDialog.dismiss();
            reportDialog = null;
        }
        super.onDestroyView();
    }

    @Subscribe
    public void onReportAProblemSuccessfullySent(Object obj){
        if(reportDialog!=null && reportDialog.isShowing()){
            if(obj instanceof ErrorEvent){
                //wait for onErrorFromWebServer
                errorReported = true;
            }else{
                Toast.makeText(getActivity(), R.string.your_feedback_was_sent_successfully, Toast.LENGTH_LONG).show();
                reportDialog.dismiss();
                reportDialog = null;
                errorReported = false;
            }
        }
    }

    @Subscribe
    public void onErrorFromWebServer(ErrorEvent error){
        // Only events that carry a Retrofit error show a message; the dialog stays open.
        if(error != null && error.getRetrofitError() != null){
            ErrorHandler2.showRetrofitError(getActivity(), error.getRetrofitError());
            errorReported = true;
        }
    }

    @Override
    public void onClick(View v) {
        // The chat view has a listener but no case, so its clicks do nothing.
        switch(v.getId()){
            case R.id.fragment_help_tv_faq:
                AnalyticsTracker.getInstance(getActivity()).trackFaqViewed();
                openWebPage(getString(R.string.help_faq_url));
                break;
            case R.id.fragment_help_tv_contact:
                showContactDialog();
                break;
            case R.id.fragment_help_tv_feedback:
                DialogManager.showEmptyDialog(getActivity());
                break;
            case R.id.fragment_help_tv_terms:
                openWebPage(getString(R.string.help_terms_url));
                break;
        }
    }

    /**
     * Keeps the returned dialog so the bus handlers and lifecycle methods can close it.
     */
    private void showContactDialog() {
        reportDialog = DialogManager.showGenericDialog(getActivity());
    }

    /**
     * EmbeddedWebView reads the URL from the "webview_url" extra.
     */
    private void openWebPage(String url) {
        Intent intent = new Intent(getActivity(), EmbeddedWebView.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }



}
