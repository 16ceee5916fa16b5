/*
 * Shows wallet packages as PackageDialogWalletItemView rows with the package name, phone number
 * and a days label. The days value is computed each time a row is bound, so it reflects when the
 * row is drawn, not when the list was built.
 */
package com.landavex.heehaw.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.views.wallet.PackageDialogWalletItemView;
import com.landavex.hmp.release.R;

import java.util.ArrayList;
import java.util.Calendar;

public class PackageWalletAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<com.landavex.heehaw.model.Package> packages;

    public PackageWalletAdapter(Context context2, ArrayList<com.landavex.heehaw.model.Package> packages2) {
        this.context = context2;
        this.packages = packages2;
    }

    public int getCount() {
        return this.packages.size();
    }

    public Object getItem(int position) {
        return this.packages.get(position);
    }

    public long getItemId(int position) {
        // Every package reports id 0.
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView;
        if (convertView == null) {
            rootView = new PackageDialogWalletItemView(this.context);
        } else {
            rootView = convertView;
        }
        // AppUtils.daysBetween gets the current time first and the expiration date second. Its int
        // result is the single argument of the R.string.n_days format, so a result of 3 is
        // formatted with 3.
        com.landavex.heehaw.model.Package walletPackage = this.packages.get(position);
        ((PackageDialogWalletItemView) rootView).setData(walletPackage.getPackageName(), walletPackage.getPhoneNumber(), this.context.getString(R.string.n_days, Integer.valueOf(AppUtils.daysBetween(Calendar.getInstance().getTime(), walletPackage.getExpirationDate()))));
        return rootView;
    }
}
