/*
 * Screen for one push chat conversation, identified by a chat JID read from the launching intent's
 * extras. onCreate reads the extras, gets the SDK message and chat managers, loads a cursor of
 * stored messages and binds it to a list with a header used for loading older history. Text,
 * typing state, pictures, videos, contacts and the last known location are all sent to that JID
 * through the message manager. Camera, gallery and contact picks come back through
 * onActivityResult, keyed by request codes 1001 to 1005. onResume registers the screen as the
 * active chat and requests history; onPause clears that registration and resets the unread count.
 * The location client connects in onStart and disconnects in onStop, and the last location is
 * cached when it connects.
 */
package com.landavex.heehaw.activities.pushChat;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.AddOrEditContactActivity;
import com.landavex.heehaw.activities.ContactDetailActivity;
import com.landavex.heehaw.activities.SecuredActivity;
import com.landavex.heehaw.activities.SendMessageActivity;
import com.landavex.heehaw.adapters.pushchat.PushChatCursorAdapter;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.helpers.AppUtils;
import com.landavex.heehaw.helpers.MediaFiles;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.push.ChatNotifier;
import com.landavex.heehaw.push.TypingListener;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.PushChat.HeaderChatListView;
import com.landavex.heehaw.views.PushChat.RefreshListener;
import com.landavex.heehaw.views.home.SendMessageListener;
import com.landavex.heehaw.views.home.SendMessageView;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.ChatManager;
import com.pelvonia.sdk.FileError;
import com.pelvonia.sdk.HistoricCallback;
import com.pelvonia.sdk.MessageManager;
import com.pelvonia.sdk.PelvoniaApp;
import com.pelvonia.sdk.PelvoniaError;

import java.io.File;
import java.io.IOException;

/**
 * The activity is itself the callback for location, typing, refresh, sending and history, so each
 * of these events updates the list, header or typing indicator directly.
 */
public class ConversationActivity extends SecuredActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, LocationListener,
		TypingListener, RefreshListener, SendMessageListener,
		ActionBarItemListener, HistoricCallback {

	private static final String TAG = ConversationActivity.class
			.getSimpleName();
	/*
	 * Location provider
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Set only in onConnected; stays null until the client connects or when no fix is available,
	 * and in that case sendLocation shows an error instead of sending.
	 */
	private Location lastLocation;
	/**
	 * View to hold the send message view
	 */
	private SendMessageView sendMessageView;
	/**
	 * Messages list control
	 */
	ListView messagesList;
	/**
	 * Typing view indicator
	 */
	private View typingIndicator;
	/**
	 * Cursor of this chat's stored messages, loaded in onCreate before the list exists; read by
	 * the adapter and by ScrollToUnreadRunnable for its row count.
	 */
	Cursor messagesCursor;
	private Contact contact;
	private SubContact subContact;
	/**
	 * Set only when the activity is launched with a user extra.
	 */
	private User user2;
	/**
	 * Target of every send, typing call, unread count and history request; stays null if the
	 * extras contain none of the recognised keys.
	 */
	private String chatJid;
	/**
	 * List header that is shown while history loads and removed once the SDK reports that there
	 * are no more messages.
	 */
	HeaderChatListView headerView;
	private MessageManager messageManager;
	private ChatManager chatManager;
	/**
	 * File the camera writes its picture into; it is kept across the capture so request 1004 can
	 * send it.
	 */
	private File photoFile = null;
	/**
	 * Messages per page; when the loaded cursor holds fewer rows, ScrollToUnreadRunnable hides the
	 * history header.
	 */
	int pageSize = 25;
	/**
	 * Starts empty; used as the action bar title and to check whether the chat partner is already
	 * a saved contact.
	 */
	private String chatUserName = "";
	/**
	 * Decides in setupMessageList between scrolling to the first unread message and resetting the
	 * unread count; onResume sets it back to true.
	 */
	private boolean initialLoad = true;

	@Override
	public void onLeftActionClicked() {
		// The left action-bar button behaves like the back key.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client is built only once per instance; it is connected in onStart and disconnected
		// in onStop.
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
		setContentView(R.layout.activity_conversation);

		// The header must exist before setupMessageList adds it to the list.
		headerView = new HeaderChatListView(this, this);
		headerView.show();
		// Order matters: loadMessages needs the JID from the extras, and bindViews must find the
		// list before setupMessageList attaches the header and the adapter.
		readIntentExtras();
		initMessageManagers();
		loadMessages();
		bindViews();
		setupMessageList();
		initSendListener();
	}

	private void initMessageManagers() {
		messageManager = PelvoniaApp.with(this).getBaseManager()
				.getMessageManager();
		chatManager = PelvoniaApp.with(this).getBaseManager().getChatManager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.conversation, menu);
		// Forces the first menu item to always show in the action bar.
		menu.getItem(0).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		// The SMS and profile options need a Contact extra, so they are hidden when the chat was
		// opened from a user or a bare JID.
		if (contact == null) {
			menu.findItem(R.id.menu_conversation_options_sms).setVisible(false);
			menu.findItem(R.id.menu_conversation_options_profile).setVisible(
					false);
		}
		// Hides add-contact when the chat name already matches a saved contact.
		if (AppUtils.hasChatContact(this, chatUserName)) {
			menu.findItem(R.id.menu_conversation_add_contact).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_conversation_attach_picture:
			captureImage();
			break;
		case R.id.menu_conversation_attach_video:
			captureVideo();
			break;
		case R.id.menu_conversation_from_gallery:
			showAttachmentDialog();
			break;
		case R.id.menu_conversation_contact:
			pickContact();
			break;
		case R.id.menu_conversation_location:
			sendLocation();
			break;
		case R.id.menu_conversation_add_contact:
			openAddContact();
			break;
		case R.id.menu_conversation_options_sms:
			openSmsOptions();
			break;
		case R.id.menu_conversation_options_profile:
			openContactDetail();
			break;
		}
		// Every item, handled or not, still falls through to the superclass.
		return super.onOptionsItemSelected(item);
	}

	private void openAddContact() {
		Intent intent = new Intent(this, AddOrEditContactActivity.class);
		intent.putExtra("chatUsername", chatUserName);
		startActivity(intent);
	}

	private void openContactDetail() {
		Intent intent = new Intent(this, ContactDetailActivity.class);
		// Without a contact the intent is built but never started; the menu already hides this
		// option in that case.
		if (contact != null) {
			intent.putExtra("keyBundleContact", contact);
			startActivity(intent);
		}
	}

	private void openSmsOptions() {
		Intent intent = new Intent(this, SendMessageActivity.class);
		if (contact != null) {
			intent.putExtra("keyBundleContact", contact);
			intent.putExtra("keyBundleSubContact", subContact);
			startActivity(intent);
		}
	}

	private void sendLocation() {
		// Uses only the location cached at connect time, because onLocationChanged ignores
		// updates.
		if (lastLocation != null) {
			messageManager
					.newLocationMessage(chatJid)
					.setLatitude(lastLocation.getLatitude())
					.setLongitude(lastLocation.getLongitude()).send();
		} else {
			DialogManager.showErrorDialog(this,
					getString(R.string.menu_conversation_location),
					getString(R.string.chat_error_location));
		}
	}

	private void showAttachmentDialog() {
		// Item order matters: index 0 is the image option and index 1 the video option, matching
		// AttachmentDialogListener.
		CharSequence[] items = { getString(R.string.image_from_gallery),
				getString(R.string.video_from_gallery) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new AttachmentDialogListener(this));
		builder.show();
	}

	/**
	 * Package-private so AttachmentDialogListener can call it; the pick returns as request 1001.
	 */
	final void pickImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1001);
	}

	final void pickVideoFromGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		// The pick returns as request 1002.
		startActivityForResult(intent, 1002);
	}

	private void pickContact() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// The pick returns as request 1003 and is sent as a vCard.
		startActivityForResult(intent, 1003);
	}

	private void captureImage() {
		// create Intent to take a picture and return control to the calling
		// application
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Goes ahead only when some camera app can handle the intent.
		if (intent.resolveActivity(getPackageManager()) != null) {
			try {
				// On IOException the error is printed, and if photoFile is still null no capture
				// starts.
				photoFile = MediaFiles.createImageFile();
			} catch (IOException ex) {
				// Error occurred while creating the File
				ex.printStackTrace();
			}
			if (photoFile != null) {
				// The camera writes the full image to this file URI, so request 1004 reads
				// photoFile rather than the returned data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(photoFile));
				startActivityForResult(intent, 1004);
			}
		}
	}

	public void captureVideo() {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// Caps the recording at 18874368 bytes, which is 18 × 1024 × 1024 (18 MiB), and asks for
		// low quality (0).
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 18874368L);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		startActivityForResult(intent, 1005);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored without any message.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1001:
				try {
					// Gallery picks send the returned content URI directly; a FileError is only
					// printed, with no dialog, unlike the video case.
					messageManager.newPictureMessage(chatJid)
							.setImage(data.getData()).send();
				} catch (FileError fileError) {
					fileError.printStackTrace();
				}
				break;

			case 1002:
				try {
					messageManager.newVideoMessage(chatJid)
							.setVideo(data.getData()).send();
				} catch (FileError fileError) {
					DialogManager.showErrorDialog(this, getString(R.string.error),
							getString(R.string.error_chat_video_not_created));
					fileError.printStackTrace();
				}
				break;
			case 1003:
				// The picked contact URI is handed to sendVCard.
				sendVCard(data.getData());
				break;
			case 1004:
				try {
					messageManager.newPictureMessage(chatJid)
							.setImage(photoFile).send();
				} catch (FileError fileError) {
					fileError.printStackTrace();
				}
				break;
			case 1005:
				// A recording result must carry a URI; without one an error dialog is shown.
				Uri data1 = data.getData();
				if (data1 == null) {
					DialogManager.showErrorDialog(this, getString(R.string.error),
							getString(R.string.error_chat_video_not_created));
					break;

				}
				// The length check works only as a pass flag through its non-null return; the send
				// itself uses the content URI.
				File videoFile = videoFileIfShortEnough(data1);
				if (videoFile != null) {
					/*
					 * Video is at most 20 seconds long
					 */
					try {
						messageManager.newVideoMessage(chatJid).setVideo(data1)
								.send();
					} catch (FileError fileError) {
						DialogManager.showErrorDialog(this, getString(R.string.error),
								getString(R.string.error_chat_video_not_created));
					}
				} else {
					DialogManager.showErrorDialog(this, getString(R.string.error),
							getString(R.string.error_chat_video_not_created));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends the contact behind the URI as a contact message; failures are only printed.
	 */
	private void sendVCard(Uri data) {
		try {
			messageManager.newContactMessage(chatJid).setVCard(data).send();
		} catch (FileError fileError) {
			fileError.printStackTrace();
		}
	}

	/**
	 * Queries the video's file path and duration from the media store and returns the file when
	 * the duration is 20000 ms or less, otherwise null; a 19500 ms clip passes and a 20001 ms clip
	 * is rejected.
	 */
	private File videoFileIfShortEnough(Uri video) {
		Cursor cursor = getContentResolver().query(video,
				new String[] { MediaStore.Video.Media.DATA,
						MediaStore.Video.Media.DURATION }, null,
				null, null);
		try {
			cursor.moveToFirst();
			int duration = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
			// duration is in milliseconds
			if (duration <= 20000) {
				return new File(cursor.getString(cursor
						.getColumnIndex(MediaStore.Video.Media.DATA)));
			} else {
				return null;
			}
		} finally {
			// The cursor is closed on every path, including both returns.
			cursor.close();
		}
	}

	/**
	 * Precedence: a contact extra sets the name, then a sub-contact supplies the JID; otherwise a
	 * user extra supplies both JID and name, and the raw JID and name extras come last. With both
	 * contact and sub-contact, the title is the contact's name.
	 */
	private void readIntentExtras() {
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("keyBundleContact")) {
			contact = (Contact) bundle
					.getSerializable("keyBundleContact");
			chatUserName = contact.getName();
		}
		if (bundle.containsKey("keyBundleSubContact")) {
			subContact = (SubContact) bundle
					.getSerializable("keyBundleSubContact");
			chatJid = subContact.getPushApiJid();
		} else if (bundle.containsKey("keyBundleUser")) {
			user2 = (User) bundle.getSerializable("keyBundleUser");
			chatJid = user2.getChatJid();
			chatUserName = user2.getChatUserName();
		} else if (bundle.containsKey("intent_chat_jid")) {
			chatJid = bundle.getString("intent_chat_jid");
			chatUserName = bundle.getString("intent_chat_name");
		}

		// The title is set after all branches so it reflects whichever extra supplied the name.
		setActionBarTitle(chatUserName);
	}

	private void loadMessages() {
		// Runs before bindViews, so the cursor exists when setupMessageList builds the adapter.
		messagesCursor = messageManager.getMessagesFromChat(chatJid);
	}

	private void bindViews() {
		TextView chatIdTx = (TextView) findViewById(R.id.activity_conversation_chat_id_tx);
		// Shows the signed-in user's own chat name, not the partner's.
		chatIdTx.setText(getString(R.string.your_chat_id, HeeHaw
				.getDataStore().getUser(this).getChatUserName()));
		sendMessageView = (SendMessageView) findViewById(R.id.activity_conversation_smv);
		messagesList = (ListView) findViewById(R.id.activity_conversation_messages);
		typingIndicator = findViewById(R.id.activity_conversation_typing);
	}

	private void setupMessageList() {
		// The header is added before setAdapter, which older platform ListView releases required.
		messagesList.addHeaderView(headerView);
		messagesList.setAdapter(new PushChatCursorAdapter(this,
				messagesCursor, true));
		if (initialLoad) {
			initialLoad = false;
			int unreadMessages = chatManager.getUnreadMessages(chatJid);
			// The scroll is delayed by 120 ms so it runs after the list has had time to lay out
			// the adapter rows.
			messagesList.postDelayed(
					new ScrollToUnreadRunnable(this, unreadMessages), 120L);
		} else {
			chatManager.resetUnreadMessages(chatJid);
		}
	}

	private void initSendListener() {
		sendMessageView.setListener(this);
	}

	@Override
	public void onButtonClicked(int buttonId) {
	}

	@Override
	public void onSend(String text) {
		messageManager.newTextMessage(chatJid).setText(text).send();
	}

	@Override
	public void onTextEntered() {
		// Typing state is published to the partner when text is entered and stopped once the field
		// is cleared.
		PelvoniaApp.with(this).getBaseManager().getCommunicationManager()
				.startTyping(chatJid);
	}

	@Override
	public void onTextCleared() {
		PelvoniaApp.with(this).getBaseManager().getCommunicationManager()
				.stopTyping(chatJid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers this screen with the notifier as the active chat for chatJid, passing the
		// activity as listener; onPause clears it.
		ChatNotifier.getInstance(this).setActiveChat(chatJid, this);
		// Reset so that the next list setup scrolls to unread messages again.
		initialLoad = true;
		// Requests history with this activity as callback; results come back through
		// onSuccessHistoric, onNoMoreMessages or onError.
		messageManager.getHistoricMessages(chatJid, false, this);
		// The header stays hidden until history arrives.
		headerView.hide();
	}

	@Override
	public void onPause() {
		super.onPause();
		ChatNotifier.getInstance(this).clearActiveChat();
		// Messages seen while the screen was open no longer count as unread.
		chatManager.resetUnreadMessages(chatJid);
	}

	@Override
	protected void onStart() {
		// Connects before the superclass onStart; onConnected then caches the last location.
		googleApiClient.connect();
		super.onStart();
	}

	@Override
	protected void onStop() {
		googleApiClient.disconnect();
		super.onStop();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onConnected(Bundle bundle) {
		// The only place where the location is read.
		lastLocation = LocationServices.FusedLocationApi
				.getLastLocation(googleApiClient);
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}

	@Override
	public void startTyping(final String jid) {
		// Typing events for other chats are ignored.
		if (jid.equals(chatJid)) {
			typingIndicator.setVisibility(View.VISIBLE);
			// bringToFront keeps the indicator drawn above the list.
			typingIndicator.bringToFront();
		}
	}

	@Override
	public void stopTyping(final String jid) {
		if (jid.equals(chatJid)) {
			typingIndicator.setVisibility(View.GONE);
		}
	}

	@Override
	public void onComplete() {
		// A refresh from the header asks for the next page of history, using the same callback.
		messageManager.getHistoricMessages(chatJid, false, this);
	}

	@Override
	public void onSuccessHistoric(int amountRead) {
		// The scroll is posted so it runs after the list has taken in the newly read rows.
		messagesList.post(new ScrollToPositionRunnable(this, amountRead));
		headerView.showText();
		headerView.show();
	}

	@Override
	public void onNoMoreMessages() {
		// Once history is exhausted, the header is removed from the list entirely.
		messagesList.removeHeaderView(headerView);
	}

	@Override
	public void onError(PelvoniaError arg0) {
		// On failure the header is shown again together with its text.
		headerView.show();
		headerView.showText();
	}

}
