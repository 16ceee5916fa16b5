/*
 * Clickable panel showing the credit text and whether a phone number is assigned. Attributes are
 * read before the views are built because initViews uses the dividers flag. initViews ends by
 * filling in the credit text, so the data store's user must be available whenever the view is
 * inflated. Tapping opens the status dialog with this panel as its WalletDialogListener. onBuyMore
 * opens StoreActivity with keyPurchaseCredits set to true.
 */
package com.landavex.heehaw.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.StyleableAttrs;
import com.landavex.heehaw.activities.StoreActivity;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.dialogs.WalletDialogListener;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Wallet;
import com.landavex.hmp.release.R;

public class InfoPanView extends LinearLayout implements View.OnClickListener, WalletDialogListener{

    private TextView creditsView;

    /**
     * Static, so one wallet is shared by every InfoPanView; setWallet on any instance replaces it
     * for all of them.
     */
    private static Wallet wallet;

    private boolean dividersEnabled;

    public InfoPanView(Context context) {
        this(context, null);
    }

    public InfoPanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InfoPanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
        initViews();
        attachClickListener();
    }

    @SuppressWarnings("deprecation")
    public void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_infopan, this, true);

        setOrientation(VERTICAL);

        if (dividersEnabled){
            setDividerDrawable(getResources().getDrawable(R.drawable.shape_form_divider));
            // SHOW_DIVIDER_END draws the divider drawable after the last child only.
            setShowDividers(SHOW_DIVIDER_END);
        }

        setClickable(true);

        creditsView = (TextView) findViewById(R.id.view_infopan_tv);

        updateCredits();
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableAttrs.infoPanAttrs, 0, 0);
        dividersEnabled = typedArray.getBoolean(0, false);
        typedArray.recycle();
    }

    public void attachClickListener() {
        this.setOnClickListener(this);
    }

    public void updateCredits() {
        String creditsString = AppUtils.formatCredit(getContext());

        // A null or empty list of allocated numbers adds the no-number note. For example, a
        // formatted credit of 4.50 with no numbers gives "Credits: 4.50 | No number assigned".
        if (HeeHaw.getDataStore().getUser(getContext()).getAllocatedPhoneNumbers() == null ||
                HeeHaw.getDataStore().getUser(getContext()).getAllocatedPhoneNumbers().size() == 0) {
           creditsView.setText("Credits: " + creditsString + " | No number assigned");
        } else {
           creditsView.setText("Credits: " + creditsString);
        }
    }

    public void setWallet(Wallet wallet) {
        InfoPanView.wallet = wallet;

        updateCredits();
    }

    @Override
    public void onClick(View v) {
        DialogManager.showStatusDialog(getContext(), this);
    }

    @Override
    public void onBuyMore() {
        Intent storeIntent = new Intent(getContext(), StoreActivity.class);
        storeIntent.putExtra("keyPurchaseCredits", true);
        getContext().startActivity(storeIntent);
    }
}
