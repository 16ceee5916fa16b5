/*
 * Home screen that shows the history of the selected phone number, with a bottom bar and a wallet
 * panel. onResume registers the fragment on the Otto bus and starts loading: it fetches user
 * details if the stored user is dirty, or else the history of the selected number, choosing the
 * first allocated number when none is selected. Bus handlers then take User, UserRefresh,
 * ErrorEvent, history-list and single-item events. They store the list in historicalItems and
 * rebind the list view. Tab taps, number-picker callbacks and the erase dialog start further
 * requests through ApiClient and DialogManager.
 */
package com.landavex.heehaw.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.DialerActivity;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.NumberEditionActivity;
import com.landavex.heehaw.activities.SendMessageActivity;
import com.landavex.heehaw.adapters.home.HistoricalItemAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.BombListener;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.model.Home.HistoricalItem;
import com.landavex.heehaw.model.PhoneNumberSettings;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.model.UserRefresh;
import com.landavex.heehaw.views.BottomBarTabListener;
import com.landavex.heehaw.views.BottomBarView;
import com.landavex.heehaw.views.InfoPanView;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.TwilioNumberActionListener;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, BombListener, BottomBarTabListener, TwilioNumberActionListener {

    private ListView listView;
    private BottomBarView bottomBar;

    private SharedPreferences preferences;

    private static final String TAG = HomeFragment.class.getSimpleName();
    /**
     * Set only inside showTrialDialog, from the fragment arguments.
     */
    private boolean comesFromTrial;
    private InfoPanView infoPanView;

    /**
     * Starts empty, so bindData and onTabSelected see a valid list before any history arrives.
     * onHistoricalAvailable may replace it with the received list.
     */
    private ArrayList<HistoricalItem> historicalItems = new ArrayList<>();

    /**
     * Stores the flag under the key that showTrialDialog reads, so a history load after creation
     * shows the free-trial dialog once.
     */
    public static HomeFragment newInstance(boolean isFromTrialPurchase) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putBoolean("keyComesFromTrial", isFromTrialPurchase);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Sets no arguments, so showTrialDialog never shows its dialog for this instance.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed by onResume for the tutorialDone flag; onCreate runs before onResume in the
        // fragment lifecycle.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    }

    @Override
    public void onResume() {
        //events bus
        BusProvider.getBus().register(this);

        // The tutorial presenter is requested only when tutorialDone is still false and a number
        // is selected.
        super.onResume();

        //If the tutorial wasn't shown
        if (!preferences.getBoolean("tutorialDone", false) && HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()) != null) {
            ((NavigationManagerActivity) getActivity()).ensurePresenter();
        }

        // With no stored user nothing is loaded. With one, the picker is refreshed and at most one
        // request is made.
        User user = HeeHaw.getDataStore().getUser(getActivity());

        if (user != null) {
            ((PhoneNumberPickerListener) getActivity())
                    .showAvailableNumbersAt(user.getAllocatedPhoneNumbers(), HomeFragment.this, R.drawable.s01_contact_favorites);
            // A dirty user is fetched again instead of loading history. userAvailable then loads
            // the history when the new User arrives on the bus.
            if (user.isDirty()) {
                ApiClient.getInstance(getActivity()).fetchUserDetails();
            } else {
                if (HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()) != null) {
                    ApiClient.getInstance(getActivity()).getHistorical2(HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
                } else {
                    // With no selection, the first allocated number becomes the selection and its
                    // history is loaded. A user with no allocated numbers triggers no request.
                    if (user.getAllocatedPhoneNumbers().size() > 0) {
                        HeeHaw.getDataStore().setSelectedPhoneNumber(getActivity(), user.getAllocatedPhoneNumbers().get(0));
                        ApiClient.getInstance(getActivity()).getHistorical2(HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Unregistering here mirrors the registration in onResume, so bus events reach this
        // fragment only while it is resumed.
        super.onPause();
        //events bus
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void findViews() {
        bottomBar = (BottomBarView) getView().findViewById(R.id.fragment_home_bottom_bar);
        listView = (ListView) getView().findViewById(R.id.fragment_home_lv_historical);
        infoPanView = (InfoPanView) getView().findViewById(R.id.fragment_home_infopan);
    }

    @Override
    public void bindData() {
        // Picks one of three states. With no history and no allocated numbers, it hides the list
        // and shows the no-phone view, whose tap opens the purchase flow. With no history but some
        // numbers, it shows the list with fragment_home_empty_view as its empty view. With any
        // history, it shows the list.
        View emptyView = getView().findViewById(R.id.fragment_home_empty_view_no_phone_number);
        //No elements in the ListView
        if (historicalItems == null ||
                historicalItems.size() == 0) {
                if (HeeHaw.getDataStore().getUser(getActivity()).getAllocatedPhoneNumbers().isEmpty()) {
                    listView.setVisibility(View.GONE);

                    emptyView.setVisibility(View.VISIBLE);

                    emptyView.setOnClickListener(new TrialPurchaseClickListener(HomeFragment.this));

                } else {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    listView
                            .setEmptyView(getView().findViewById(R.id.fragment_home_empty_view));
                }
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }


        // Sorts newest first. A new adapter is built over the sorted list on every call.
        Collections.sort(historicalItems, new HistoricalItemComparator(HomeFragment.this));

        HistoricalItemAdapter adapter = new HistoricalItemAdapter(getActivity(), historicalItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListeners() {
        bottomBar.setListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Subscribe
    public void userAvailable(User user) {
        // Saves the user and refreshes the picker. If a number is selected and the user has
        // allocated numbers, it shows loading and reloads that number's history. The wallet is
        // then read back from the data store.
        if (user != null) {
            //update the data model, just in case this wasn't refreshed
            HeeHaw.getDataStore().saveUser(getActivity(), user);

            ((PhoneNumberPickerListener) getActivity())
                    .showAvailableNumbersAt(user.getAllocatedPhoneNumbers(), HomeFragment.this, R.drawable.s01_contact_favorites);

            if (HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()) != null && user.getAllocatedPhoneNumbers().size() > 0) {
                DialogManager.showLoading(getActivity());
                ApiClient.getInstance(getActivity()).getHistorical2(HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
            }

            infoPanView.setWallet(HeeHaw.getDataStore().getUser(getActivity()).getWallet());
        }
    }

    @Subscribe
    public void userRefreshAvailable(UserRefresh userRefresh) {
        // Only the wallet panel changes; the history list is left as it is.
        infoPanView.setWallet(userRefresh.getUser().getWallet());
    }

    @Subscribe
    public void errorAvailable(ErrorEvent error) {
        // The dialog is dismissed for every error event, so loading dialogs opened by this
        // fragment's requests close even when there is no Retrofit error to show.
        DialogManager.dismissDialog();

        if (error != null && error.getRetrofitError() != null) {
            ErrorHandler2.showRetrofitError(getActivity(), error.getRetrofitError());
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Position 1 opens the erase dialog only when there is history, 2 opens the dialer and 3
        // the message composer. Any other position does nothing.
        switch (position) {
            case 1:
                //Only show the dialog if there's history
                if (historicalItems != null &&
                        historicalItems.size() > 0) {
                    DialogManager.showBombDialog(getActivity(), HomeFragment.this);
                }

                break;
            case 2:
                getActivity().startActivity(new Intent(getActivity(), DialerActivity.class));
                break;
            case 3:
                startSendMessage();
                break;
            default:
                break;
        }
    }

    private void startSendMessage() {
        startActivity(new Intent(getActivity(), SendMessageActivity.class));
    }

    @Override
    public void onNumberSelected(TwilioPhoneNumber phoneNumber) {
        // The loading dialog is closed by onHistoricalAvailable or errorAvailable. The selection
        // is stored first so later reloads use this number's token.
        DialogManager.showLoading(getActivity());

        HeeHaw.getDataStore().setSelectedPhoneNumber(getActivity(), phoneNumber);
        ApiClient.getInstance(getActivity()).getHistorical2(phoneNumber.getToken());
    }

    @Override
    public void onNumberRemoved(TwilioPhoneNumber oTwilioPhoneNumber) {
        Log.d(TAG, "Adding phone to extras " + oTwilioPhoneNumber);
        // Sends the number to NumberEditionActivity with non-null settings, adding a default
        // PhoneNumberSettings when it has none.
        if (oTwilioPhoneNumber.getNumberSettings() == null) {
            oTwilioPhoneNumber.setNumberSettings(new PhoneNumberSettings());
        }
        Intent intent = new Intent(getActivity(), NumberEditionActivity.class);
        intent.putExtra("keyTwilioNumber", oTwilioPhoneNumber);
        startActivity(intent);
    }

    @Subscribe
    public void onHistoricalAvailable(ArrayList<HistoricalItem> historicalItems) {
        // Otto matches the raw ArrayList class, so lists of other element types also arrive
        // here, such as the credit products at start. Checking the first element filters them
        // out before the shown history is touched.
        if (!historicalItems.isEmpty() && !(historicalItems.get(0) instanceof HistoricalItem)) {
            return;
        }
        //the activity may already be gone when the data arrives
        if (getActivity() != null) {
            DialogManager.dismissDialog();

            // The current list is emptied and the adapter notified before the new list is adopted.
            // When the received list is empty, the cleared list stays and bindData shows the
            // matching empty view.
            this.historicalItems.clear();

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

            // The list is kept as it is, not copied.
            if (!historicalItems.isEmpty()) {
                this.historicalItems = historicalItems;
            }

            // After the picker is refreshed, bindData builds a new adapter over the new list, and
            // showTrialDialog may show the one-time trial message.
            User user = HeeHaw.getDataStore().getUser(getActivity());

            ((PhoneNumberPickerListener) getActivity())
                    .showAvailableNumbersAt(user.getAllocatedPhoneNumbers(), HomeFragment.this, R.drawable.s01_contact_favorites);
            bindData();

            showTrialDialog();
        }
    }

    private void showTrialDialog() {
        if (getArguments() != null) {
            // Arguments are cleared once the flag is true, so a later history load reads false and
            // the dialog appears only once per argument bundle.
            comesFromTrial = getArguments().getBoolean("keyComesFromTrial", false);
            if (comesFromTrial) {
                getArguments().clear();
                Resources resources = getResources();

                DialogManager.showErrorDialogFlag(getActivity(),
                        resources.getString(R.string.dialog_purchase_free_trial_title),
                        resources.getString(R.string.dialog_purchase_free_trial_text),
                        false
                );
            }
        }
    }

    @Subscribe
    public void historicalItemAvailable(HistoricalItem historicalItem) {
        // A single HistoricalItem event triggers a full reload of the selected number's history
        // instead of inserting that item. It needs a selected number.
        ApiClient.getInstance(getActivity()).getHistorical2(HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
    }

    @Override
    public void onCancel2() {
        DialogManager.dismissDialog();
    }

    @Override
    public void onEraseClicked(View view) {
        // The erase dialog is closed first. With a selected number, the delete request is sent and
        // the local list is cleared at once, without waiting for a reply.
        DialogManager.dismissDialog();

        if (HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()) != null) {
            ApiClient.getInstance(getActivity()).deleteFullHistory2(HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());

            historicalItems.clear();

            ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), HistoryDetailActivity.class);
        // position indexes historicalItems, the list that bindData sorted before giving it to the
        // adapter. The selected number's token is passed along for the detail screen.
        intent.putExtra("keyBundleHistoricItem", historicalItems.get(position));
        intent.putExtra("keyBundlePhoneToken", HeeHaw.getDataStore().getSelectedPhoneNumber(getActivity()).getToken());
        startActivity(intent);
    }

    public void refreshWallet() {
        // Reads the wallet from the stored user rather than from a bus event.
        infoPanView.setWallet(HeeHaw.getDataStore().getUser(getActivity()).getWallet());
    }
}
