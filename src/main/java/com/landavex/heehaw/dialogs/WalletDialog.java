/*
 * Shows the user's credit balance and a list of their allocated phone numbers. onCreate loads the
 * stored user, finds views, wires the buttons, turns each allocated number into a Package, then
 * formats the credit and binds the packages to PackageWalletAdapter. Close dismisses; buy more
 * calls WalletDialogListener.onBuyMore when a listener is set and leaves the dialog open.
 */
package com.landavex.heehaw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.adapters.PackageWalletAdapter;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Package;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class WalletDialog extends BaseDialog implements View.OnClickListener {

    private WalletDialogListener listener;

    private ListView packageList;

    private ArrayList<Package> packages;

    private User user;

    private View buyMoreButton;
    private View closeButton;
    private TextView balanceText;

    public WalletDialog(Context context, WalletDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_wallet);
        // Loaded before the other setup steps because applyWindowStyle reads its allocated
        // numbers.
        user = HeeHaw.getDataStore().getUser(getContext());
        findViews();
        setListeners();
        applyWindowStyle();
        showWalletContent();
    }

    /**
     * Builds one Package per allocated number, in the user's order, copying the number, its
     * expiration date and the name from its settings; must run before showWalletContent, which
     * hands the list to the adapter.
     */
    private void applyWindowStyle() {
        packages = new ArrayList<Package>();
        for (TwilioPhoneNumber phoneNumber : user.getAllocatedPhoneNumbers()) {
            Package size = new Package();
            size.setPhoneNumber(phoneNumber.getPhoneNumber());
            size.setExpirationDate(phoneNumber.getExpirationDate());
            size.setPackageName(phoneNumber.getNumberSettings().getName());
            packages.add(size);
        }
    }


    private void showWalletContent() {
        // The balance text comes from AppUtils.formatCredit given only a Context, not from the
        // user loaded here.
        String credit = AppUtils.formatCredit(getContext());
        balanceText.setText(credit);
        final PackageWalletAdapter adapter = new PackageWalletAdapter(getContext(), packages);
        packageList.setAdapter(adapter);
    }

    private void findViews() {
        packageList = (ListView) findViewById(R.id.dialog_wallet_list_of_package);
        buyMoreButton = findViewById(R.id.dialog_wallet_ll_buy_more);
        closeButton = findViewById(R.id.dialog_wallet_iv_close);
        balanceText = (TextView) findViewById(R.id.dialog_wallet_credit_balance_tv);
    }

    private void setListeners() {
        buyMoreButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.dialog_wallet_iv_close:
                dismiss();
                break;
            case R.id.dialog_wallet_ll_buy_more:
                // Null check means a dialog built without a listener ignores buy more.
                if (listener != null) {
                    listener.onBuyMore();
                }
                break;
        }
    }
}
