/*
 * Summary screen for buying one product with one chosen phone number. The factory packs the
 * country, product and number into arguments, and onCreate unpacks them. bindData fills in the
 * title, duration, local price, number and feature icons. The buy button opens a product dialog
 * with this fragment as its PurchaseDialogListener. That dialog calls back onBuy, which hands the
 * product to the activity.
 */
package com.landavex.heehaw.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.landavex.heehaw.activities.SelectionListener;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.PurchaseDialogListener;
import com.landavex.heehaw.store.OnStoreListener;
import com.landavex.heehaw.model.CountryPurchase;
import com.landavex.heehaw.model.Product;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.hmp.release.R;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener, PurchaseDialogListener {

    private Product product;
    private TwilioPhoneNumber phoneNumber;
    private CountryPurchase countryPurchase;

    private TextView mainText;
    private TextView numberText;
    private TextView expiringText;
    private TextView costText;
    private TextView buyButton;
    private ImageView iconImage;

    private Switch freeTrialSwitch;
    private ImageView smsIcon;
    private ImageView voiceIcon;
    private ImageView internationalSmsIcon;

    public static PurchaseFragment newInstance(CountryPurchase countryPurchase,
                                               Product product,
                                               TwilioPhoneNumber phoneNumber) {
        // Same as the four-argument factory with isFreeTrial set to false.
        return newInstance(countryPurchase, product, phoneNumber, false);
    }

    public static PurchaseFragment newInstance(CountryPurchase countryPurchase,
                                               Product product,
                                               TwilioPhoneNumber phoneNumber,
                                               boolean isFreeTrial) {
        PurchaseFragment fragment = new PurchaseFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("keyBundleProduct", product);
        // The number is stored as Serializable and the product and country as Parcelable. onCreate
        // must read each with the matching getter and key.
        bundle.putSerializable("keyBundleNumber", phoneNumber);
        bundle.putParcelable("keyBundleCountry", countryPurchase);
        bundle.putBoolean("keyBundleIsFreeTrial", isFreeTrial);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the fields stay null. bindData reads product and phoneNumber directly.
        if (getArguments() != null) {
            product = getArguments().getParcelable("keyBundleProduct");
            phoneNumber = (TwilioPhoneNumber) getArguments().getSerializable("keyBundleNumber");
            countryPurchase = getArguments().getParcelable("keyBundleCountry");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_purchase_screen, container, false);
    }

    @Override
    public void findViews() {
        ((PhoneNumberPickerListener) getActivity()).onItemRemoved(R.string.number_summary);

        mainText = (TextView) getView().findViewById(R.id.fragment_purchase_screen_tv_maintext);
        numberText = (TextView) getView().findViewById(R.id.fragment_purchase_screen_tv_number);
        expiringText = (TextView) getView().findViewById(R.id.fragment_purchase_screen_tv_expiring);
        costText = (TextView) getView().findViewById(R.id.fragment_purchase_screen_tv_cost);
        buyButton = (TextView) getView().findViewById(R.id.fragment_purchase_screen_tv_buy);
        iconImage = (ImageView) getView().findViewById(R.id.fragment_purchase_screen_img_icon);
        smsIcon = (ImageView) getView().findViewById(R.id.fragment_purchase_screen_tv_sms_enabled);
        internationalSmsIcon = (ImageView) getView().findViewById(R.id.fragment_purchase_screen_tv_international_sms_enabled);
        voiceIcon = (ImageView) getView().findViewById(R.id.fragment_purchase_screen_tv_voice_enabled);
    }

    @Override
    public void bindData() {
        // The product title is the format argument of the main text, and the duration fills the
        // n_days string.
        mainText.setText(getString(R.string.store_purchase_main_text, product.getTitle()));

        expiringText.setText(getString(R.string.n_days, product.getDuration()));

        costText.setText(product.getPriceInLocalCurrency());

        numberText.setText(phoneNumber.getPhoneNumber());

        // Each capability icon shows beat when the number supports it and cross when it does not,
        // for international SMS, SMS and voice.
        if (phoneNumber.isHasSendInternationalSMS()) {
            internationalSmsIcon.setImageResource(R.drawable.beat);
        } else {
            internationalSmsIcon.setImageResource(R.drawable.cross);
        }

        if (phoneNumber.isHasSms()) {
            smsIcon.setImageResource(R.drawable.beat);
        } else {
            smsIcon.setImageResource(R.drawable.cross);
        }

        if (phoneNumber.isHasVoice()) {
            voiceIcon.setImageResource(R.drawable.beat);
        } else {
            voiceIcon.setImageResource(R.drawable.cross);
        }
    }

    @Override
    public void setListeners() {
        buyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_purchase_screen_tv_buy:
                // Passing this fragment as the listener is how onBuy gets called when the user
                // confirms in the dialog.
                DialogManager.showProductDialog(
                        getActivity(),
                        product,
                        PurchaseFragment.this
                );
                break;
            default:
                break;
        }
    }

    //Called if the user clicks to BUY
    @Override
    public void onBuy() {
        // The product dialog is dismissed before the activity is told about the purchase.
        DialogManager.dismissDialog();
        // If the activity is not an OnStoreListener, the cast throws and control moves to the
        // SelectionListener branch below.
        try {
            ((OnStoreListener) getActivity())
                    .onProductSelected(product, true);
        }
        catch (ClassCastException e) {
            SelectionListener selectionListener = (SelectionListener) getActivity();
            // The free-trial flag is false when freeTrialSwitch is null, and the switch state
            // otherwise.
            selectionListener.onProductToggled(product,
                    freeTrialSwitch == null ? false : freeTrialSwitch.isChecked());
        }
    }
}
