/*
 * Shows either a chat activation form or the chat list, depending on the "isChatActivated"
 * preference. If a stored user has a chat jid but chat is not yet activated, it logs in with that
 * user's stored credentials. Bus events received between onResume and onPause either log in with
 * pushed credentials or dismiss the loading dialog. prefs is set in onAttach and views are bound
 * by BaseFragment's hooks, so both exist before onResume runs. Tapping a chat opens
 * ConversationActivity for the matching contact, or with the raw jid and name when no contact
 * matches.
 */
package com.landavex.heehaw.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.NavigationManagerActivity;
import com.landavex.heehaw.activities.pushChat.AddChatActivity;
import com.landavex.heehaw.activities.pushChat.ConversationActivity;
import com.landavex.heehaw.adapters.pushchat.ChatCursorAdapter;
import com.landavex.heehaw.adapters.pushchat.ChatViewCreatedListener;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.j.ChatTutorialController;
import com.landavex.heehaw.j.ChatTutorialHandler;
import com.landavex.heehaw.j.TutorialCallback;
import com.landavex.heehaw.model.Contact.Contact;
import com.landavex.heehaw.model.Contact.SubContact;
import com.landavex.heehaw.model.PushChat;
import com.landavex.heehaw.model.User;
import com.landavex.heehaw.views.ActionBarItemListener;
import com.landavex.heehaw.views.PhoneNumberPickerListener;
import com.landavex.heehaw.views.PhoneNumberActionListener;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.Chat;
import com.pelvonia.sdk.ChatManager;
import com.pelvonia.sdk.PelvoniaApp;
import com.squareup.otto.Subscribe;

/**
 * The fragment serves as its own list click handler, chat row callback, tutorial callback, action
 * bar listener and search listener.
 */
public class AboutFragment extends BaseFragment implements OnItemClickListener, ChatViewCreatedListener,
		TutorialCallback, ActionBarItemListener, PhoneNumberActionListener {

	EditText usernameField;
	private static final String TAG = AboutFragment.class.getSimpleName();

	/**
	 * Set in onAttach and read by onResume, the menu callbacks and both show methods, so those
	 * need the fragment attached first.
	 */
	SharedPreferences prefs;

	private Button doneButton;
	private View activationContainer;
	private View chatListContainer;

	private ListView chatListView;
	/**
	 * Replaced by showChatList, deleteAllChats and onItemClick; it is handed to the list adapter,
	 * and onDestroy detaches it through changeCursor(null).
	 */
	private Cursor chatCursor;

	private ChatCursorAdapter chatListAdapter;
	/**
	 * Non-null only while the list tutorial is pending; onTutorialFinished clears it so
	 * startChatFlow can create a new one.
	 */
	private ChatTutorialHandler chatRegistrar;
	/**
	 * Non-null only while the activation tutorial is pending; it is cleared by the same callback.
	 */
	private ChatTutorialController chatSetupTask;
	TextView chatIdLabel;
	private ChatManager chatManager;

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
		// fragment.
		setHasOptionsMenu(true);
		return inflater.inflate(R.layout.fragment_chat_list, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration is paired with unregister in onPause, so PushChat and ErrorEvent arrive
		// only while the fragment is resumed.
		BusProvider.getBus().register(this);
		chatManager = PelvoniaApp.with(getActivity()).getBaseManager().getChatManager();

		User user = HeeHaw.getDataStore().getUser(getActivity());

		// There are three cases. A stored jid with the flag false logs in behind a loading dialog.
		// A true flag shows the list. Anything else, including a null user or an empty jid, shows
		// the activation form.
		if (user != null && !TextUtils.isEmpty(user.getChatJid())
				&& !prefs.getBoolean("isChatActivated", false)) {
			DialogManager.showLoading(getActivity());
			logIn2(user.getChatJid(), user.getPushToken(), user.getChatUserName());

		} else if (prefs.getBoolean("isChatActivated", false)) {
			showChatList();
		} else {
			showActivation();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getBus().unregister(this);
	}

	@Override
	public void onDestroy() {
		// This detaches the cursor from the adapter before the fragment goes away.
		if (chatListAdapter != null) {
			chatListAdapter.changeCursor(null);
		}
		super.onDestroy();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The menu exists only once chat is activated, and its first item is forced into the
		// action bar.
		if (prefs.getBoolean("isChatActivated", false)) {
			inflater.inflate(R.menu.push_chat_list, menu);
			MenuItem item = menu.getItem(0);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.chat_list_menu_new_chat:
			((NavigationManagerActivity) getActivity()).resetSoundPreferences();
			break;
		case R.id.chat_list_menu_add_contact:
			getActivity().startActivity(new Intent(getActivity(), AddChatActivity.class));
			break;
		case R.id.chat_list_menu_delete_history:
			// delete all chats
			deleteAllChats();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean hasChatContacts = false;
		// The loop stops at the first chat contact. The add-contact item is only ever made visible
		// here and is never hidden.
		for (Contact contact : HeeHaw.getDataStore().getContacts(getActivity())) {
			if (contact.isChatContact()) {
				hasChatContacts = true;
				break;
			}
		}
		MenuItem item = menu.findItem(R.id.chat_list_menu_add_contact);
		if (hasChatContacts && item != null)
			item.setVisible(true);
	}

	private void deleteAllChats() {
		DialogManager.showLoading(getActivity());
		// Each row of the chat cursor is rebuilt as a Chat and deleted with a null callback, and
		// the cursor is closed once the walk ends.
		chatCursor = chatManager.getChatsWithLastMessages();
		while (chatCursor.moveToNext()) {
			Chat chat = new Chat();
			chat = Chat.buildFromCursor(chatCursor);
			chatManager.deleteChat(chat, null);

		}
		chatCursor.close();
		// refresh the chat view
		chatCursor = chatManager.getChatsWithLastMessages();
		if (chatListAdapter != null) {
			chatListAdapter.changeCursor(chatCursor);
		}
		DialogManager.dismissDialog();
	}

	/**
	 * The fragment logs in only when both the pushed jid and the token are non-empty. The loading
	 * dialog is dismissed in either case.
	 */
	@Subscribe
	public void pushChatAvailable(PushChat chat) {

		// log in with the received push api credentials
		if (!chat.getPushApiJid().isEmpty() && !chat.getPushApiToken().isEmpty()) {
			logIn2(chat.getPushApiJid(), chat.getPushApiToken(), chat.getPushApiUsername());
		}
		DialogManager.dismissDialog();

	}

	/**
	 * The chat SDK's register does the login, and ChatActivationCallback receives this fragment
	 * plus the jid and username for the result.
	 */
	private void logIn2(String jid, String token, String userName) {
		PelvoniaApp.with(getActivity()).getChatRegister()
				.logIn(jid, token, userName, new ChatActivationCallback(this, jid, userName));

	}

	final void showChatList() {
		// The communication manager starts before the list is shown. The host activity must
		// implement PhoneNumberPickerListener, or the cast throws.
		PelvoniaApp.with(getActivity()).getBaseManager().getCommunicationManager().start();
		((PhoneNumberPickerListener) getActivity()).showNumberPicker(R.string.chat_title, R.drawable.s02_new_chat,
				R.drawable.s01_more_options, this, this);
		// The list tutorial runs until "tutorialChatListDone" becomes true.
		if (!prefs.getBoolean("tutorialChatListDone", false)) {
			startChatFlow(false);
		}

		activationContainer.setVisibility(View.GONE);
		chatListContainer.setVisibility(View.VISIBLE);

		// The old cursor is detached before a new query replaces it.
		if (chatListAdapter != null) {
			chatListAdapter.changeCursor(null);
		}
		chatCursor = chatManager.getChatsWithLastMessages();
		chatListView.setOnItemClickListener(this);
		chatListAdapter = new ChatCursorAdapter(getActivity(), chatCursor, true, this);

		chatListView.setAdapter(chatListAdapter);

		// The empty view appears only when there are no chats; onViewCreated hides it again once
		// the adapter creates a row.
		if (chatCursor.getCount() > 0)
			return;
		getView().findViewById(R.id.fragment_chat_empty_view).setVisibility(View.VISIBLE);

	}

	private void showActivation() {
		// The activation tutorial runs until "tutorialChatActivationDone" becomes true.
		if (!prefs.getBoolean("tutorialChatActivationDone", false)) {
			startChatFlow(true);
		}
		((PhoneNumberPickerListener) getActivity()).onItemSelected(R.string.chat_title);

		activationContainer.setVisibility(View.VISIBLE);
		chatListContainer.setVisibility(View.GONE);
		// This expects a stored user, since getUsername is called on the result without a null
		// check.
		usernameField.setText(HeeHaw.getDataStore().getUser(getActivity()).getUsername());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Default shared preferences are loaded at attach time so that onCreateOptionsMenu and
		// onResume can read them.
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);

	}

	@Override
	public void bindViews() {
		View view = getView();
		usernameField = (EditText) view.findViewById(R.id.fragment_chat_list_heehawid_et);
		doneButton = (Button) view.findViewById(R.id.fragment_chat_list_done_btn);
		activationContainer = (View) view.findViewById(R.id.fragment_chat_list_activation_container);
		chatListContainer = (View) view.findViewById(R.id.fragment_chat_list_container);
		chatListView = (ListView) view.findViewById(R.id.fragment_chat_list_listView_chats);
		chatIdLabel = (TextView) view.findViewById(R.id.fragment_chat_list_chat_id_tv);
		// The chat id label is filled from the stored user's chat username when the views are
		// bound.
		chatIdLabel.setText(getString(R.string.your_chat_id, HeeHaw.getDataStore().getUser(getActivity()).getChatUserName()));

	}

	@Override
	public void initData() {
	}

	@Override
	public void setListeners() {
		doneButton.setOnClickListener(new ChatIdSubmitListener(this));
	}

	@Subscribe
	public void onApiError(ErrorEvent event) {
		DialogManager.dismissDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long rowId) {
		// The cursor is re-read from the adapter, which may have been swapped by a search, and
		// moved to the tapped row.
		chatCursor = ((ChatCursorAdapter) chatListView.getAdapter()).getCursor();
		chatCursor.moveToPosition(position);
		Chat chat = new Chat();
		chat = Chat.buildFromCursor(chatCursor);

		// find the contact whose sub contact owns this chat's jid

		Contact contact = null;
		SubContact subContact = null;
		// The search takes the first sub contact whose push jid equals the chat jid, and then
		// leaves both loops.
		for (Contact con : HeeHaw.getDataStore().getContacts(getActivity())) {
			for (SubContact subCon : con.getSubContacts()) {
				if ((subCon.getPushApiJid() != null) && (chat.getJid().equals((subCon.getPushApiJid())))) {
					contact = con;
					subContact = subCon;
					break;
				}
			}
			if (contact != null)
				break;
		}

		Intent intent = new Intent(getActivity(), ConversationActivity.class);
		// A match sends the contact and sub contact; otherwise only the chat's jid and name are
		// passed.
		if (contact != null) {
			intent.putExtra("keyBundleContact", contact);
			intent.putExtra("keyBundleSubContact", subContact);
		} else {
			intent.putExtra("intent_chat_jid", chat.getJid());
			intent.putExtra("intent_chat_name", chat.getChatName());
		}
		
		getActivity().startActivity(intent);
	}

	@Override
	public void onPhoneSelected(String phone) {

	}

	@Override
	public void onPhoneConfirmed(String text) {
		// The search text goes to the adapter's query only once a chat list exists.
		if (chatCursor != null && chatListView.getAdapter() != null)
			((ChatCursorAdapter) chatListView.getAdapter()).runQueryOnBackgroundThread(text);
	}

	@Override
	public void onButtonClicked(int btnId) {
	}

	@Override
	public void onViewCreated() {
		// The adapter calls this when it creates a chat row view, and the empty view is then
		// hidden.
		View view = getView().findViewById(R.id.fragment_chat_empty_view);
		if (view.getVisibility() == View.VISIBLE) {
			view.setVisibility(View.GONE);
		}
	}

	/**
	 * true starts the activation tutorial controller, and false creates the list tutorial handler.
	 * Each is created only when none is pending, so repeated onResume calls don't stack tutorials.
	 */
	private void startChatFlow(boolean chatMode) {
		if (chatMode) {
			if (chatSetupTask == null) {
				chatSetupTask = new ChatTutorialController(getActivity(), this);
				chatSetupTask.start();
			}
		} else {
			if (chatRegistrar == null) {
				chatRegistrar = new ChatTutorialHandler(getActivity(), this);
				chatRegistrar.setChatMode(chatMode);
			}
		}
	}

	@Override
	public void onTutorialFinished() {
		chatRegistrar = null;
		chatSetupTask = null;

	}
}
