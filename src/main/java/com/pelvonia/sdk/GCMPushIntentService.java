/*
 * Handles incoming push messages on a background worker: it reads the JSON in the
 * "message_details" extra and, based on which URL it carries, fetches either a platform delivery
 * or chat events plus the chat roster. Results come back through InternalCallbacks, which shows a
 * notification, writes roster rows into content-provider tables, or releases the wakeful intent
 * held in the shared intent field. A scheduled single-thread executor re-requests deliveries for
 * every row stored in the GCM table. It backs off by 20 seconds each round and stops when the
 * table is empty.
 */
package com.pelvonia.sdk;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelvonia.sdk.Callbacks.DeliveryCallback;
import com.pelvonia.sdk.Receiver.GcmBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMPushIntentService extends IntentService implements
		DeliveryCallback, CommunicationServiceCallbacks {
	protected static final String TAG = GCMPushIntentService.class.getName();
	Intent intent;
	ScheduledExecutorService executorService;

	final private String MESSAGE_DETAILS = "message_details";
	final private String CAMPAIGN_URL = "notification_url";
	final private String EVENT_URL = "event_url";
	/**
	 * Backoff in seconds: the first retry waits 10, and each scheduling adds 20 while the value is
	 * below 900, so the waits are 10, 30, 50 … 890, 910, and then stay at 910.
	 */
	private int delayRetryAmount = 20;
	private int maxDelayRetry = 900;
	private int delayRetryCount = 10;

	/**
	 * Every network request started here reports through this one adapter, which routes results
	 * back to this instance.
	 */
	final InternalCallbacks internalCallbacks = new InternalCallbacks(this);
	private MessageTable messageTable;

	CommunicationServiceCallbacks getListener() {
		return this;
	}

	/**
	 * TAG is also passed to IntentService as the name of its worker thread.
	 */
	public GCMPushIntentService() {
		super(TAG);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Each service creation starts a retry round, unless one is already pending.
		initRetryFailureDeliveries();
		messageTable = new MessageTable(getApplicationContext());
	}

	final void initRetryFailureDeliveries() {
		// The null check makes a second call while a retry is pending do nothing, so at most one
		// retry is scheduled per executor.
		if (executorService == null) {
			executorService = Executors.newSingleThreadScheduledExecutor();
			executorService.schedule(retryFailureDeliveries, delayRetryCount,
					TimeUnit.SECONDS);
			if (delayRetryCount < maxDelayRetry)
				delayRetryCount += delayRetryAmount;
		}
	}

	/**
	 * Reads every stored row, discards its own executor, re-requests each row's URL, and schedules
	 * another round only if rows were found.
	 */
	private Runnable retryFailureDeliveries = new Runnable() {
		@Override
		public void run() {
			final ArrayList<GCMModel> listModel = getListOfDeliveriesNoReceived();
			executorService.shutdownNow();
			// Cleared before the loop so the initRetryFailureDeliveries call below builds a new
			// executor instead of returning early.
			executorService = null;
			if (!listModel.isEmpty()) {
				final PlatformService platform = new PlatformService(
						GCMPushIntentService.this);
				for (GCMModel model : listModel) {
					// Passes false where a fresh push passes true; results arrive in
					// internalCallbacks like any other delivery.
					platform.getDeliveriesWithUrl(false, model.getUrl(),
							internalCallbacks);
				}
				// An empty table ends the retry rounds until onCreate or onInternalError starts
				// them again.
				initRetryFailureDeliveries();
			}
		}
	};

	/**
	 * The intent is kept in a field so the asynchronous callbacks can release its wake lock later.
	 * Here the release happens for empty extras, non-message types and message pushes that fetch
	 * nothing; message paths that fetch release it in the delivery, events or error callbacks.
	 */
	@Override
	protected final void onHandleIntent(final Intent intent) {
		this.intent = intent;
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);
		// Only data messages with extras are processed; send errors, deleted messages and empty
		// bundles just release the wake lock.
		if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			if (extras.containsKey(MESSAGE_DETAILS)) {
				JSONObject message = null;
				try {
					message = new JSONObject(extras.getString(MESSAGE_DETAILS));
				} catch (JSONException e) {
				}
				// A missing or unparseable "message_details" string leaves message null, so it
				// falls through to the release below.
				if (message != null) {
					PlatformOrChat(message);
					return;
				}
			}
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}else{
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Picks a path by which URL is present. A message with only "event_url" goes to chat, and one
	 * with only "notification_url" goes to the platform. Both present or both missing just
	 * releases the lock. optString yields an empty string for absent keys.
	 */
	private void PlatformOrChat(JSONObject message) {
		String platformUrl = message.optString(CAMPAIGN_URL);
		String chatUrlEvent = message.optString(EVENT_URL);
		if (TextUtils.isEmpty(platformUrl) && !TextUtils.isEmpty(chatUrlEvent)) {
			final ChatManagerService chatService = new ChatManagerService(this);
			chatService.getEventsService().getEventWithUrl(chatUrlEvent,
					internalCallbacks);
			// Roster results are stored in onRosterAvailable, which does not release the wake
			// lock. On this path the release comes from the events callbacks.
			chatService.roster(internalCallbacks);
		} else if (!TextUtils.isEmpty(platformUrl) && TextUtils.isEmpty(chatUrlEvent)) {
			final PlatformService platform = new PlatformService(this);
			platform.getDeliveriesWithUrl(true, platformUrl, internalCallbacks);
		} else {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Returns one GCMModel per row in the GCM table, with no filter. An empty table gives an empty
	 * list because moveToFirst is false.
	 */
	final ArrayList<GCMModel> getListOfDeliveriesNoReceived() {
		ArrayList<GCMModel> listGCMModel = new ArrayList<GCMModel>();
		GCMTable table = new GCMTable(this);
		Cursor cursor = getContentResolver().query(table.getContentUri(),
				GCMTable.GCMColumns.ALL_COLUMNS, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				listGCMModel.add(table.buildFromCursor(cursor));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return listGCMModel;
	}

	@Override
	public void onBackendDelivery(BackendDelivery bd) {
		showNotification(bd);
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@Override
	public void onCampaignDelivery(CampaignDelivery cd) {
		showNotification(cd);
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Generic pushes are ignored by this service.
	 */
	@Override
	public void onGenericPush(Intent preIntent) {

	}

	/**
	 * Uses the notification intent from Preferences, falling back to the launch intent of the
	 * stored package name.
	 */
	private void showNotification(PushDelivery delivery) {
		final Preferences preferences = new Preferences(getApplicationContext());
		final int idResourcePushIcon = preferences.getIconApp();
		Intent mIntent = preferences.getNotificationIntent();
		if (mIntent==null){
			String packageName = preferences.getPackageName();
			mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
		}
		// The cast keeps the low 32 bits of the millisecond time. For example, 4294967396 becomes
		// 100. Two deliveries received in the same millisecond share an id, so the later one
		// replaces the earlier.
		final int notificationId = (int) delivery.getReceivedDate().getTime();
		showGenericNotification(delivery.getTitle(), delivery.getText(), idResourcePushIcon, mIntent, notificationId);
	}

	private void showGenericNotification(String title, String text,
			int idResourcePushIcon, Intent mIntent, int notificationId) {
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(idResourcePushIcon)
				.setContentTitle(title).setContentText(text)
				.setAutoCancel(true)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setDefaults(NotificationCompat.DEFAULT_ALL);
		if (mIntent != null) {
			// Request code 0 and flags 0 let the system return an existing PendingIntent for an
			// equal intent instead of creating a new one.
			PendingIntent mNotifyPendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, mIntent, 0);
			mBuilder.setContentIntent(mNotifyPendingIntent);
		} else {
			mBuilder.setContentIntent(null);
		}
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, mBuilder.build());
	}

	@Override
	public void newChatMessage(ChatMessage chatMessage) {
		// Only logs the text, which requires the message to be a TextChatMessage for the cast.
		Log.d("TESTEPUSHH", ((TextChatMessage) chatMessage).getMessage());
	}

	/**
	 * Group and typing events have no effect while handling a push.
	 */
	@Override
	public void onJoinGroup(GroupChat groupChat) {

	}

	@Override
	public void onInviteAGroup(GroupChat groupChat) {

	}

	@Override
	public void onLeaveGroup(GroupChat jid) {

	}

	@Override
	public void startTyping(String jid) {

	}

	@Override
	public void stopTyping(String jid) {

	}

	/**
	 * Adapter that receives the asynchronous results of events, delivery and roster requests and
	 * acts on the service it wraps.
	 */
	class InternalCallbacks implements EventsCallback, InternalDeliveryCallback,
			RosterCallback {

		final GCMPushIntentService service;

		InternalCallbacks(final GCMPushIntentService service) {
			this.service = service;
		}

		@Override
		public final void onError(PelvoniaError error) {
			// Failure of an events or roster request only releases the wake lock.
			GcmBroadcastReceiver.completeWakefulIntent(service.intent);
		}

		@Override
		public final void onEventsAvailable(final EventsModel event) {
			// A single event takes precedence over the list. When neither is set, nothing is
			// processed and only the lock is released.
			if (event.getEvent() != null) {
				event.getEvent().processEvent(event.getEvent(),
						service.getApplicationContext(), service.getListener());
			} else if (event.getEvents() != null) {
				for (EventModel evt : event.getEvents()) {
					evt.processEvent(evt, service.getApplicationContext(),
							service.getListener());
				}
			}
			GcmBroadcastReceiver.completeWakefulIntent(service.intent);
		}

		@Override
		public final void onInternalBackendDelivery(BackendDelivery backendDelivery) {
			service.onBackendDelivery(backendDelivery);
			// Released here too, because an override of onBackendDelivery may not call super.
			GcmBroadcastReceiver.completeWakefulIntent(service.intent);
		}

		/**
		 * For campaigns, the wake lock is released only inside onCampaignDelivery.
		 */
		@Override
		public final void onInternalCampaignDelivery(
				CampaignDelivery campaignDelivery) {
			service.onCampaignDelivery(campaignDelivery);
		}

		@Override
		public final void onInternalError(PelvoniaError error) {
			// A failed delivery fetch starts a retry round, which is a no-op if one is already
			// pending.
			service.initRetryFailureDeliveries();
			GcmBroadcastReceiver.completeWakefulIntent(service.intent);
		}

	    /**
	     * Writes the roster into three tables in order: chats, then users, then memberships. It
	     * does not release the wake lock.
	     */
	    @Override
	    public void onRosterAvailable(ArrayList<ChatRoster> chats) {
	        ChatTable table = new ChatTable(service.getApplicationContext());
	        UsersTable tableUser = new UsersTable(service.getApplicationContext());
	        MembersTable tableMembers = new MembersTable(
	                service.getApplicationContext());
	        service.getApplicationContext()
	                .getContentResolver()
	                .bulkInsert(table.getContentUri(),
	                        table.toContentValuesArray(chats));

	        ArrayList<User> users = new ArrayList<User>();
	        ArrayList<ContentValues> values = new ArrayList<ContentValues>();
	        populateArrays(chats, users, values);
	        ContentValues[] valuesArray = convertListToArray(values);

	        service.getApplicationContext()
	                .getContentResolver()
	                .bulkInsert(tableUser.getContentUri(),
	                        tableUser.toArrayContentValues(users));

	        service.getApplicationContext().getContentResolver()
	                .bulkInsert(tableMembers.getContentUri(), valuesArray);
	    }

	    /**
	     * Copies the list in order. An empty list gives a zero-length array.
	     */
	    private ContentValues[] convertListToArray(final ArrayList<ContentValues> values) {
	        ContentValues[] valuesArray = new ContentValues[values.size()];
	        for (int i = 0; i < values.size(); i++) {
	            valuesArray[i] = values.get(i);
	        }
	        return valuesArray;
	    }

	    /**
	     * Fills users and membership rows from the roster. A group chat adds all its members as
	     * users, plus the rows MembersTable builds for the group jid. A one-to-one chat adds one
	     * User from the friend fields and one row pairing the chat jid with itself.
	     */
	    private void populateArrays(final ArrayList<ChatRoster> chats, ArrayList<User> users,
	                                         ArrayList<ContentValues> values) {
	        MembersTable tableMembers = new MembersTable(
	                service.getApplicationContext());
	        for (ChatRoster chatRoster : chats) {
	            if (chatRoster.getType().equals(RosterModel.chatType.GROUP)) {
	                users.addAll(chatRoster.getInfo().getMembers());
	                ContentValues[] vs = tableMembers.toContentValuesArray(
	                        chatRoster.getInfo().getJid(), chatRoster.getInfo()
	                                .getMembers());
	                values.addAll(Arrays.asList(vs));
	            } else {
	                User user = new User();
	                user.setName(chatRoster.getInfo().getFriendName());
	                user.setAvatarPicture(chatRoster.getInfo().getFriendPicture());
	                user.setAvatarIcon(chatRoster.getInfo().getFriendIcon());
	                user.setJid(chatRoster.getInfo().getJid());
	                users.add(user);
	                values.add(tableMembers.toContentValues(chatRoster.getInfo()
	                        .getJid(), chatRoster.getInfo().getJid()));
	            }
	        }
	    }

	}

}
