/*
 * Shows the call and SMS history with one other party, and lets the user send an SMS, place a
 * call, block, favourite or add that party, or clear the history. onCreate builds the views.
 * onResume registers on the Otto bus, reads the intent extras and requests the history detail.
 * Results come back through the @Subscribe methods. Those methods fill the shared historyItems
 * list that the adapter displays. Sending is split in two steps: onSend stores pendingSms and asks
 * for a confirmation, and authorizationReceived performs the send. The bus is registered only
 * between onResume and onPause, so responses that arrive while paused are not delivered here.
 */
package com.landavex.heehaw.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.pushChat.ConversationActivity;
import com.landavex.heehaw.adapters.home.HistoricalItemDetailAdapter;
import com.landavex.heehaw.h.AnalyticsTracker;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.BombListener;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.ErrorHandler2;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.model.Confirmation;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SMS;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.Home.HistoricalItem;
import com.landavex.heehaw.model.Home.HistoricalItemDetail;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.model.UserRefresh;
import com.landavex.heehaw.i.HistoryItemListener;
import com.landavex.heehaw.i.NotificationHelper;
import com.landavex.heehaw.twilio.api.TwilioApiClient;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.InfoPanView;
import com.landavex.heehaw.views.contacts.ContactOptionsView;
import com.landavex.heehaw.views.contacts.ContactToggleListener;
import com.landavex.heehaw.views.home.CallType;
import com.landavex.heehaw.views.home.SendMessageListener;
import com.landavex.heehaw.views.home.SendMessageView;
import com.landavex.hmp.release.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class HistoryDetailActivity extends SecuredActivity
        implements BombListener, HistoryItemListener, ContactToggleListener, SendMessageListener, ActionBarItemListener {

    private static final String TAG = HistoryDetailActivity.class.getSimpleName();
    private ListView historyList;
    HistoricalItemDetailAdapter historyAdapter;
    private InfoPanView infoPanView;

    /**
     * The adapter holds this same list instance. Updates are therefore done in place (clear,
     * addAll, add) followed by notifyDataSetChanged. Reassigning the field would disconnect it
     * from the list view.
     */
    ArrayList<HistoricalItemDetail> historyItems = new ArrayList<>();

    private SendMessageView sendMessageView;
    /**
     * item, subContact and contact identify the other party. Most actions prefer item over
     * subContact. onSelectionChanged prefers subContact instead.
     */
    HistoricalItem item;

    HistoricalItemDetail historicalItemDetail;

    SubContact subContact;

    private Contact contact;
    private ContactOptionsView contactOptionsView;

    /**
     * Taken from the intent extras and passed to every history, delete and SMS request made
     * through ApiClient.
     */
    private String phoneToken;

    private ArrayList<PlaybackCallback> pauseListeners = new ArrayList<>();

    /**
     * Every registered callback gets onStop on each onPause. Callbacks are never removed, so one
     * added twice is stopped twice.
     */
    public void addPauseListener(PlaybackCallback l) {
        pauseListeners.add(l);
    }


    /**
     * Written by sendSmsViaTwilio and read back when the confirmation arrives. Only the latest
     * message is held, so a second send before the first confirmation replaces it.
     */
    private SMS pendingSms;

    /**
     * initViews must run first, because the two calls after it use the sendMessageView it looks
     * up. contact is still null here, so the header shows no contact until loadHistoryFromIntent
     * fills it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_detail);
        initViews();
        setSendMessageListener();
        initSendMessageView();
    }

    private void initSendMessageView() {
        sendMessageView.requestInputFocus();
    }

    /**
     * The bus is registered before any request is issued, so the replies reach this activity.
     * loadHistoryFromIntent runs on every resume, which re-requests the history each time the
     * screen returns to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
        NotificationHelper.getInstance(this).addListener(this);
        if (HeeHaw.getDataStore().getUser(this).isDirty()) {
            DialogManager.showLoading(HistoryDetailActivity.this);
            ApiClient.getInstance(this).fetchUserDetails();
        }
        loadHistoryFromIntent();
    }

    @Subscribe
    public void userAvailable(User user) {
        // Stored first: the panel reads the credit of the stored user.
        HeeHaw.getDataStore().saveUser(this, user);
        infoPanView.setWallet(user.getWallet());
        DialogManager.dismissDialog();
    }

    /**
     * Only updates the wallet shown in the panel. Unlike userAvailable, it neither stores the user
     * nor dismisses a dialog.
     */
    @Subscribe
    public void userRefreshAvailable(UserRefresh userRefresh) {
        Log.d(TAG, "Received User Refresh");
        infoPanView.setWallet(userRefresh.getUser().getWallet());
    }

    /**
     * Example: the ArrayList of history details and a UserRefresh both pass the filter below, so
     * each of them also triggers a user fetch.
     */
    @Subscribe
    public void smsSent(Object o) {
        // Otto delivers every event to an Object subscriber. ErrorEvent and User are skipped so
        // errors and incoming users do not start another fetch, and Confirmation so the refusal
        // that authorizationReceived shows stays up.
        if (!(o instanceof ErrorEvent) && !(o instanceof User) && !(o instanceof Confirmation)) {
            ApiClient.getInstance(this).fetchUserDetails();
            DialogManager.dismissDialog();
        }
    }

    /**
     * Mirrors onResume: it unregisters the bus and the notification listener, then stops every
     * registered playback callback.
     */
    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getBus().unregister(this);
        NotificationHelper.getInstance(this).removeListener(this);
        for (PlaybackCallback pauseListener : pauseListeners) {
            pauseListener.onStop();
        }
    }

    /**
     * The header is added only when none exists, and before setAdapter is called. Platform
     * versions that reject addHeaderView after an adapter is set still work with this order.
     */
    private void initViews() {

        historyList = (ListView) findViewById(R.id.activity_story_detail_lv);
        sendMessageView = (SendMessageView) findViewById(R.id.activity_story_detail_sv);
        historyAdapter = new HistoricalItemDetailAdapter(this, historyItems);
        contactOptionsView = new ContactOptionsView(this);
        contactOptionsView.setListener(this);
        contactOptionsView.setContact(contact);
        if (historyList.getHeaderViewsCount() == 0) {
            historyList.addHeaderView(contactOptionsView, null, true);
        }
        historyList.setAdapter(historyAdapter);
        infoPanView = (InfoPanView) findViewById(R.id.activity_story_detail_ipv);

    }

    private void setSendMessageListener() {
        sendMessageView.setListener(this);
    }

    /**
     * Resolves the other party from the extras and requests its history. A contact already set,
     * for example by onActivityResult, is kept rather than overwritten. When both item and
     * subContact are present (directly or found through the contact), two history requests go out,
     * one for each number. Otherwise a bare historicalItemDetail selects the user's own number
     * matching its "to" and treats its "from" as the other party.
     */
    private void loadHistoryFromIntent() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            item = (HistoricalItem) bundle.getSerializable("keyBundleHistoricItem");
            historicalItemDetail = (HistoricalItemDetail) bundle.getSerializable("keyBundleHistoricDetailItem");
            phoneToken = bundle.getString("keyBundlePhoneToken");

            subContact = (SubContact) bundle.getSerializable("keyBundleSubContact");
            if (contact == null) {
                contact = (Contact) bundle.getSerializable("keyBundleContact");
            }

            if (item != null) {
                ApiClient.getInstance(this).getHistoricalDetail2(phoneToken, item.getPhoneNumber());
                if (contact == null) {
                    contact = HeeHaw.getDataStore().findContact(this, item.getPhoneNumber());
                }
                contactOptionsView.setContact(contact);
                if (contact != null) {
                    subContact = HeeHaw.getDataStore().findSubContact(contact, item.getPhoneNumber());
                }
            }

            // The title uses the contact's name when a contact was already known, otherwise the
            // subContact name. An empty name shows the phone number as the title, with a blank
            // number line.
            if (subContact != null) {
                ApiClient.getInstance(this).getHistoricalDetail2(phoneToken, subContact.getPhoneNumber());
                String name = subContact.getName();
                String number = subContact.getPhoneNumber();
                if (contact == null) {
                    contact = HeeHaw.getDataStore().findContact(this, subContact.getPhoneNumber());
                } else {
                    name = contact.getName();
                }
                if (TextUtils.isEmpty(name)) {
                    name = subContact.getPhoneNumber();
                    number = "";
                }
                showMessageDialog(name, number, R.drawable.s02_nav_call_w);
            } else if (historicalItemDetail != null) {
                // Selects the user's own number that received this detail, so later calls and SMS
                // go out from that number.
                HeeHaw.getDataStore().setSelectedPhoneNumber(this,
                        HeeHaw.getDataStore().findPhoneNumber(this, historicalItemDetail.getTo()));
                ApiClient.getInstance(this).getHistoricalDetail2(phoneToken, historicalItemDetail.getFrom());
                contact = HeeHaw.getDataStore().findContact(this, historicalItemDetail.getFrom());
                subContact = new SubContact();
                subContact.setPhoneNumber(historicalItemDetail.getFrom());
            }

            // Input is disabled when the selected number has no SMS, or for an item in another
            // country when the user cannot send international SMS.
            if (!HeeHaw.getDataStore().getSelectedPhoneNumber(this).isHasSms()) {
                sendMessageView.lockInput();
            } else if (item != null && !AppUtils.sameCountry(HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber(),
                    item.getPhoneNumber()) && !HeeHaw.getDataStore().getSelectedPhoneNumber(this).isHasSendInternationalSMS()) {
                sendMessageView.disableInput();
            }
        }
        // Runs even when the intent has no extras, closing any dialog still showing.
        DialogManager.dismissDialog();
    }

    /**
     * Menu items are addressed partly by position, so these calls depend on the item order in the
     * story_detail menu resource. The first item stays visible only when subContact has a push
     * JID. When there is no contact, only the add-contact item of the contact group is shown.
     * Otherwise profile and favourite are shown, with the favourite title reflecting the current
     * state. toggleFavourite and onActivityResult call invalidateOptionsMenu so that this method
     * reruns.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.story_detail, menu);
        if (subContact != null) {
            if (TextUtils.isEmpty(subContact.getPushApiJid())) {
                menu.getItem(0).setVisible(false);
            }
        } else {
            menu.getItem(0).setVisible(false);
        }
        if (contact == null) {
            menu.getItem(2).setVisible(false);
            menu.findItem(R.id.history_menu_add_contact).setVisible(true);
            menu.findItem(R.id.history_menu_add_favorite).setVisible(false);
            menu.findItem(R.id.history_menu_profile).setVisible(false);
        } else {
            menu.findItem(R.id.history_menu_add_contact).setVisible(false);
            menu.findItem(R.id.history_menu_profile).setVisible(true);
            menu.findItem(R.id.history_menu_add_favorite).setVisible(true);
            if (contact.isFavourite()) {
                menu.findItem(R.id.history_menu_add_favorite)
                        .setTitle(R.string.contact_options_remove_favorites);
            } else {
                menu.findItem(R.id.history_menu_add_favorite)
                        .setTitle(R.string.contact_options_favorites);
            }
        }
        return true;
    }

    /**
     * The add-contact item opens the contact editor through resetSoundPreferences. Unmatched ids
     * fall through to the superclass, and its result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.history_menu_chat:
                Intent intentPush = new Intent(HistoryDetailActivity.this, ConversationActivity.class);
                intentPush.putExtra("keyBundleSubContact", subContact);
                intentPush.putExtra("keyBundleContact", contact);
                startActivity(intentPush);
                break;
            case R.id.history_menu_clean:
                confirmClearHistory();
                break;
            case R.id.history_menu_add_contact:
                resetSoundPreferences();
                break;
            case R.id.history_menu_profile:
                openContactProfile();
                break;
            case R.id.history_menu_add_favorite:
                toggleFavourite();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * The dialog reports back through this activity's BombListener methods, onEraseClicked and
     * onCancel2.
     */
    private void confirmClearHistory() {
        DialogManager.showBombDialog(this, this);
    }

    /**
     * Otto dispatches on the declared type ArrayList. Generics are erased at runtime, so the
     * element check keeps lists of other types out. When no contact is known, the header title
     * comes from item, then subContact, then historicalItemDetail, whichever is found first. The
     * list is then replaced by the sorted results. An empty result keeps the old rows but still
     * dismisses the dialog.
     */
    @Subscribe
    public void historicalDetailAvailable(ArrayList<HistoricalItemDetail> historicalDetailItems) {
        if (!historicalDetailItems.isEmpty() && historicalDetailItems.get(0) instanceof HistoricalItemDetail) {
            if (contact == null) {
                String name = "";
                String number = "";
                if (item != null) {
                    if (TextUtils.isEmpty(item.getName())) {
                        name = historicalDetailItems.get(0).getTo();
                        number = "";
                    } else {
                        name = item.getName();
                        number = item.getPhoneNumber();
                    }
                } else if (subContact != null) {
                    if (TextUtils.isEmpty(subContact.getName())) {
                        name = subContact.getPhoneNumber();
                        number = "";
                    } else {
                        name = subContact.getName();
                        number = subContact.getPhoneNumber();
                    }
                } else if (historicalItemDetail != null) {
                    name = historicalItemDetail.getFrom();
                    number = "";
                }
                showMessageDialog(name, number, R.drawable.s02_nav_call_w);
            }
            historyItems.clear();
            Collections.sort(historicalDetailItems, new HistoryDetailComparator(this));
            historyItems.addAll(historicalDetailItems);
            historyAdapter.notifyDataSetChanged();
        }
        DialogManager.dismissDialog();
    }

    @Override
    public void onButtonClicked(int buttonID) {
        // not implemented here
    }

    /**
     * The call starts only when checkPhoneNumberStatus returns 0. "To" is the other party of the
     * newest-sorted row. Example: the selected number is +A and the first row is to=+A, from=+B,
     * so To is +B. With no rows, the number falls back to subContact. When item is null,
     * subContact is read for the name without a null check.
     */
    @Override
    public void onRightActionClicked() {

        int checkPhoneNumber = AppUtils.checkPhoneNumberStatus(this);

        if (checkPhoneNumber == 0) {
            Intent intent = new Intent(HistoryDetailActivity.this, CallActivity.class);

            if (item != null) {
                intent.putExtra("contactName", item.getName());
            } else {
                intent.putExtra("contactName", subContact.getName());
            }

            if (historyItems != null && historyItems.size() > 0) {
                if (HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber().equals(historyItems.get(0).getTo())) {
                    intent.putExtra("To", historyItems.get(0).getFrom());
                } else {
                    intent.putExtra("To", historyItems.get(0).getTo());
                }
            } else if (subContact != null) {
                intent.putExtra("To", subContact.getPhoneNumber());
            }
            intent.putExtra("From", HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber());
            intent.putExtra("sid", HeeHaw.getDataStore().getSelectedPhoneNumber(this).getSid());
            startActivity(intent);

        }

    }

    @Override
    public void onLeftActionClicked() {
        onBackPressed();
    }

    @Override
    public void onCancel2() {
        DialogManager.dismissDialog();
    }

    @Override
    public void onEraseClicked(View view) {
        DialogManager.dismissDialog();
        // Deletes by the other party's number, and the local list is cleared without waiting for
        // the server.
        ApiClient.getInstance(this).deleteHistorical2(phoneToken,
                item != null ? item.getPhoneNumber() : subContact.getPhoneNumber());
        historyItems.clear();
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Request code 1 is the one onActivityResult handles. With no history rows, the editor opens
     * without a number.
     */
    public void resetSoundPreferences() {
        Intent intent = new Intent(this, AddOrEditContactActivity.class);
        if (historyItems != null && historyItems.size() > 0) {
            // Uses the same other-party rule as onRightActionClicked.
            if (HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber().equals(historyItems.get(0).getTo())) {
                intent.putExtra("contactNumber", historyItems.get(0).getFrom());
            } else {
                intent.putExtra("contactNumber", historyItems.get(0).getTo());
            }
        }

        startActivityForResult(intent, 1);
    }

    /**
     * A contact returned with RESULT_OK becomes the current contact and updates the header, title
     * and menu. onActivityResult runs before the following onResume, and loadHistoryFromIntent
     * keeps a non-null contact, so the new contact survives that resume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult " + requestCode + "; " + resultCode);
        if (requestCode == 1) { // from AddOrEditContactActivity
            if (resultCode == RESULT_OK) {
                Contact newContact = (Contact) data.getSerializableExtra("keyBundleContact");
                if (newContact != null) {
                    Log.d(TAG, "Contact from AddContact " + newContact.toString());
                    this.contact = newContact;
                    contactOptionsView.setContact(contact);
                    showMessageDialog(contact.getName(), contact.getDefaultPhone(), R.drawable.s02_nav_call_w);
                    invalidateOptionsMenu();
                }

            }
        }
    }

    /**
     * Nothing is sent when no user is stored. The recipient is item's number, otherwise
     * subContact's.
     */
    @Override
    public void onSend(String message) {
        if (HeeHaw.getDataStore().getUser(this) != null) {
            SMS sms = new SMS();
            sms.setBody(message);
            if (item != null) {
                sms.setTo(item.getPhoneNumber());
            } else {
                sms.setTo(subContact.getPhoneNumber());
            }
            sendSmsViaTwilio(sms);
        }
    }

    /**
     * This does not send the message yet. It only asks Twilio to confirm an SMS from the selected
     * number to the recipient. The actual send happens in authorizationReceived.
     */
    private void sendSmsViaTwilio(SMS sms) {
        DialogManager.showLoading(this);
        this.pendingSms = sms;
        String fromNumber = HeeHaw.getDataStore().getSelectedPhoneNumber(this).getmPhoneNumber();
        TwilioApiClient.getInstance(this).requestConfirmation("sms", fromNumber, this.pendingSms.getTo());
    }

    /**
     * -1 reports the pending number as invalid, 0 reports not authorized, and 1 sends the message.
     * Any other value is ignored. On success, the user is marked dirty so the next onResume
     * refetches the wallet. A local SMS row dated now is also appended without waiting for the
     * server's history.
     */
    @Subscribe
    public void authorizationReceived(Confirmation confirmation) {
        DialogManager.dismissDialog();
        switch (confirmation.isConfirmation()) {
            case -1:
                ErrorHandler2.showMessage(this, getString(R.string.error_call_number_not_valid, pendingSms.getTo()));
                break;
            case 0:
                ErrorHandler2.showMessage(this, getString(R.string.not_authorized));
                break;
            case 1: {
                ApiClient.getInstance(this).sendSMS2(phoneToken, pendingSms);
                boolean sameCountry = AppUtils.sameCountry(pendingSms.getTo(),
                        HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber());
                AnalyticsTracker.getInstance(this).trackSmsSent(Boolean.valueOf(sameCountry), pendingSms.getBody().length());
                HeeHaw.getDataStore().getUser(this).setDirty(true);
                HistoricalItemDetail detail = new HistoricalItemDetail();
                detail.setType(CallType.SMS.toString());
                detail.setDate(new Date());
                detail.setContentMessage(pendingSms.getBody());
                detail.setFrom(HeeHaw.getDataStore().getSelectedPhoneNumber(this).getPhoneNumber());
                historyItems.add(detail);
                historyAdapter.notifyDataSetChanged();
                historyList.setTop(0);
                break;
            }
            default:
                break;
        }
    }

    @Subscribe
    public void onApiError(ErrorEvent error) {
        DialogManager.dismissDialog();
        ErrorHandler2.showErrorEvent(this, error);
    }

    @Override
    public void onTextEntered() {
    }

    @Override
    public void onTextCleared() {
    }

    /**
     * Called from the header's toggle. subContact is checked before item here, the reverse of the
     * order used elsewhere. Blocking goes through ApiClient, and unblocking through
     * UnblockContactTask.
     */
    @Override
    public void onSelectionChanged(boolean selected) {
        if (subContact != null) {
            setPhoneBlocked(selected, subContact.getPhoneNumber());
        } else if (item != null) {
            setPhoneBlocked(selected, item.getPhoneNumber());
        }
    }

    private void setPhoneBlocked(boolean blocked, String contactPhoneNumber) {
        Log.d(TAG, "Blocking/Unblocking phoneNumber " + contactPhoneNumber);
        if (blocked) {
            ApiClient.getInstance(this).blockContact2(contactPhoneNumber);
        } else {
            new UnblockContactTask(this).execute(contactPhoneNumber);
        }
    }

    public void openContactProfile() {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("keyBundleContact", contact);
        startActivity(intent);
    }

    /**
     * The local flag is flipped right after the request is issued, without waiting for a reply.
     * The menu rebuild then shows the new title. This is reached only from the favourite item,
     * which is visible only when contact is non-null.
     */
    public void toggleFavourite() {
        ApiClient.getInstance(this).favouriteContact2(contact.getToken());
        contact.setFavourite(!contact.isFavourite());
        invalidateOptionsMenu();
    }

    /**
     * The runnable is posted to the UI thread because it touches the list and adapter, which must
     * be changed there.
     */
    @Override
    public void onHistoryItem(HistoricalItemDetail historicalItem) {
        runOnUiThread(new NewHistoryItemRunnable(this, historicalItem));
    }
}
