/*
 * Shows system notifications for push messages and for incoming history items, and passes history
 * items on to registered listeners. A lazily created singleton holds the first Context and a
 * listener list. showHistoryNotification first tells the listeners, then works out a title from
 * contacts, selects the user's phone number that matches the item's recipient, and builds a
 * notification that opens HistoryDetailActivity. Last, it posts a pending HistoricalItem on the
 * event bus. showPushNotification builds a similar notification that opens
 * NavigationManagerActivity. Both read the vibrate and silent preferences and use notification id
 * 1.
 */
package com.landavex.heehaw.i;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.HistoryDetailActivity;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.model.BasePushMessage;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Home.HistoricalItem;
import com.landavex.heehaw.model.Home.HistoricalItemDetail;
import com.landavex.heehaw.model.TwilioPhoneNumber;
import com.landavex.hmp.release.R;

import java.util.ArrayList;

public class NotificationHelper {

    private final static String logTag = NotificationHelper.class.getSimpleName();

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private static volatile NotificationHelper instance = null;
    /**
     * Context from the first construction, used for building notifications, resources and system
     * services. The context parameter of the show methods is used for preferences and data store
     * lookups.
     */
    private Context context;
    /**
     * Kept in registration order. add does no duplicate check, and remove drops only the first
     * equal entry.
     */
    private ArrayList<HistoryItemListener> listeners;

    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                if (instance == null) {
                    instance = new NotificationHelper(context);
                }
            }
        }

        return instance;
    }

    private NotificationHelper(Context context) {
        this.context = context;

        if (listeners == null) {
            listeners = new ArrayList<HistoryItemListener>();
        }
    }

    public void addListener(HistoryItemListener listener) {
        listeners.add(listener);
    }

    public void removeListener(HistoryItemListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener on the caller's thread in registration order. A listener that adds or
     * removes listeners during this loop would cause a ConcurrentModificationException.
     */
    public void notifyListeners(HistoricalItemDetail detail) {
        for (HistoryItemListener listener : listeners) {
            listener.onHistoryItem(detail);
        }
    }

    public void showPushNotification(Context context, BasePushMessage message){

        // Builds the defaults bit mask: vibration only when "vibrateActivated" is true, and sound
        // unless "silentActivated" is true. With neither preference set, defaults is DEFAULT_SOUND
        // alone.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isVibrationOn = pref.getBoolean("vibrateActivated", false);
        boolean isSilentOff = !pref.getBoolean("silentActivated", false);

        int defaults = 0;
        if(isVibrationOn){
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        if(isSilentOff){
            defaults = defaults | Notification.DEFAULT_SOUND;
        }

        // Auto-cancel clears the notification when it is tapped; the body text is the push
        // message.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this.context)
                        .setSmallIcon(R.drawable.notificacions_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                                R.drawable.notificacions_icon2))
                        .setContentTitle(this.context.getString(R.string.app_name))
                        .setContentText(message.getMessage())
                        .setAutoCancel(true)
                        .setDefaults(defaults);
        // The back stack starts with the manifest parents of HistoryDetailActivity, and the intent
        // added below goes on top.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addParentStack(HistoryDetailActivity.class);

        HeeHaw.getDataStore().getUser(context).getAllocatedPhoneNumbers();

        Intent resultIntent = new Intent(this.context, NavigationManagerActivity.class);
        resultIntent.putExtra("keyBundleShowWallet", true);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces its
        // extras, so the newest notification's extras win.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Id 1 is shared with showHistoryNotification, so each new notification replaces the one
        // already shown instead of stacking.
        notificationManager.notify(1, mBuilder.build());
    }

    public void showHistoryNotification(Context context, HistoricalItemDetail detail) {
        // The title is the contact's name when the sender matches a stored contact; otherwise it
        // is the raw sender value.
        Contact contact = HeeHaw.getDataStore().findContact(this.context, detail.getFrom());
        String name = null;

        if (contact != null) {
            name = contact.getName();
        } else {
            name = detail.getFrom();
        }

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isVibrationOn = pref.getBoolean("vibrateActivated", false);
        boolean isSilentOff = !pref.getBoolean("silentActivated", false);

        int defaults = 0;
        if(isVibrationOn){
            defaults = defaults | Notification.DEFAULT_VIBRATE;
        }

        if(isSilentOff){
            defaults = defaults | Notification.DEFAULT_SOUND;
        }

        // Listeners hear about the item before the notification is built or shown.
        notifyListeners(detail);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this.context)
                        .setSmallIcon(R.drawable.notificacions_icon)
                        .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                                R.drawable.notificacions_icon2))
                        .setContentTitle(name)
                        .setContentText(detail.getContentMessage())
                        .setAutoCancel(true)
                        .setDefaults(defaults);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.context);
        stackBuilder.addParentStack(HistoryDetailActivity.class);

        // Selects the first allocated number whose token equals the item's recipient and stops
        // looking. If none matches, the selected number stays as it was.
        int currentNumber = 0;
        ArrayList<TwilioPhoneNumber> numbers = HeeHaw.getDataStore().getUser(context).getAllocatedPhoneNumbers();
        for (int i = 0; i < numbers.size(); i++) {
            if (numbers.get(i).getToken().equals(detail.getTo())) {
                currentNumber = i;
                HeeHaw.getDataStore().setSelectedPhoneNumber(context, numbers.get(currentNumber));
                break;
            }
        }

        Intent resultIntent = new Intent(this.context, HistoryDetailActivity.class);
        // Hands the whole detail and the recipient token to HistoryDetailActivity when the
        // notification is tapped.
        resultIntent.putExtra("keyBundleHistoricDetailItem", detail);
        resultIntent.putExtra("keyBundlePhoneToken", detail.getTo());
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(1, mBuilder.build());

        // A summary marked pending (1) is posted on the bus after the notification. Its name is
        // the raw sender value, not the contact name used as the title.
        HistoricalItem item = new HistoricalItem();
        item.setContentMessage(detail.getContentMessage());
        item.setDate(detail.getDate());
        item.setName(detail.getFrom());
        item.setType(detail.getType());
        item.setPending(1);

        BusProvider.getBus().post(item);
    }
}
