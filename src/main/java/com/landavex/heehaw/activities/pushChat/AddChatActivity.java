/*
 * Screen for starting a chat with a user found by search. Typing activates the search button. A
 * valid click sends the query through ApiClient and shows a loading dialog. Results and network
 * errors arrive as Otto bus events, and only while the activity is resumed. Results are filtered
 * and listed. Tapping one opens the existing Pelvonia conversation for that chat jid, or else
 * creates the Pelvonia user and chat and hands the outcome to ChatCreatedCallback.
 */
package com.landavex.heehaw.activities.pushChat;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landavex.heehaw.HeeHaw;
import com.landavex.heehaw.activities.SecuredActivity;
import com.landavex.heehaw.adapters.pushchat.UserListAdapter;
import com.landavex.heehaw.api.ApiClient;
import com.landavex.heehaw.bus.BusProvider;
import com.landavex.heehaw.bus.ErrorEvent;
import com.landavex.heehaw.dialogs.DialogManager;
import com.landavex.heehaw.model.User;
import com.landavex.hmp.release.R;
import com.pelvonia.sdk.PelvoniaApp;
import com.squareup.otto.Subscribe;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.net.ssl.SSLHandshakeException;

import retrofit.RetrofitError;

public class AddChatActivity extends SecuredActivity implements TextWatcher, View.OnClickListener,
        AdapterView.OnItemClickListener{
	private ArrayList<User> searchResults;
	private ListView resultsList;
	private EditText searchText;
	private View searchImage;
	private View searchButton;
	private View searchContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_chat);
		// This must run first, because resetSoundPreferences and bindListeners dereference
		// searchButton and searchText, which are assigned here.
		onCancel2();
		resetSoundPreferences();
		bindListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any result or error posted while the activity is paused is not delivered to this screen.
		BusProvider.getBus().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.getBus().unregister(this);
	}

	/**
	 * The button starts deactivated. onTextChanged activates it once any text is present.
	 */
	private void resetSoundPreferences() {
		searchButton.setActivated(false);
	}

	private void onCancel2() {
		onItemRemoved(R.string.add_chat_title);
		resultsList = (ListView) findViewById(R.id.activity_add_chat_list_search_results);
		searchText = (EditText) findViewById(R.id.activity_add_chat_search_text);
		searchContainer = findViewById(R.id.activity_add_chat_search_container);
		searchButton = findViewById(R.id.activity_add_chat_search_button);
		searchImage = findViewById(R.id.activity_add_chat_search_image);
		findViewById(R.id.activity_add_chat_invite_friend).setOnClickListener(new ChatIdClickListener(this));
		((TextView)findViewById(R.id.activity_add_chat_id_tx)).setText(getString(R.string.your_chat_id, HeeHaw.getDataStore().getUser(this).getChatUserName()));
	}

	private void bindListeners() {
		searchButton.setOnClickListener(this);
		searchText.addTextChangedListener(this);
	}

	@Subscribe
	public void SearchResultAvailable(ArrayList<User> users) {
		DialogManager.dismissDialog();
		//Remove results without a chat id and the current user :
		for(Iterator<User> iterator = users.iterator(); iterator.hasNext();)
		{
			final User user = iterator.next();
			// The list is filtered in place, using this.user from the superclass. E.g. if the
			// results are A with an empty jid, B with the caller's own jid, and C, only C remains.
			if(TextUtils.isEmpty(user.getChatJid()) || this.user.getChatJid().equals(user.getChatJid()))
				iterator.remove();
		}

		if (users.isEmpty()) {
			DialogManager.showErrorDialog(this, getString(R.string.add_contact), getString(R.string.add_chat_search_not_found));
		}
		else {
			// Kept as the same list that is handed to the adapter, so onItemClick positions index
			// into it directly.
			searchResults = users;
			UserListAdapter adapter = new UserListAdapter(this, users);
			resultsList.setAdapter(adapter);
			resultsList.setVisibility(View.VISIBLE);
			searchImage.setVisibility(View.GONE);
			resultsList.setOnItemClickListener(this);
		}
	}

	@Subscribe
	public void onWebServerErrorOrNetworkError(ErrorEvent errorEvent) {
		DialogManager.dismissDialog();
		// Only network errors lead to a dialog. Any other error only dismisses the loading dialog.
		if (errorEvent != null) {
			RetrofitError error = errorEvent.getRetrofitError();
			if (error.isNetworkError()) {
				// Timeouts and TLS handshake failures get ChatTimeoutRunnable, posted to the UI
				// thread. Every other network failure is reported as no internet.
				if(error.getCause() != null && (error.getCause() instanceof SocketTimeoutException || error.getCause() instanceof SSLHandshakeException))
					runOnUiThread(new ChatTimeoutRunnable(this));
				else
					DialogManager.showErrorDialog(this, getString(R.string.no_internet), getString(R.string.please_check_internet_connection_try_again));
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.activity_add_chat_search_button:
				// The trimmed length must exceed 1, so " a " fails and "ab" passes, but the
				// untrimmed text is what gets searched.
				if(searchText.getText().toString().trim().length() > 1)
					searchUsers(searchText.getText().toString());
				else
					searchText.setError(getString(R.string.error_text_length_min_2));
				break;
			default:break;
		}
	}

	private void searchUsers(String username) {
		ApiClient.getInstance(this).searchUserByHeeHawId2(username);
		// Both bus handlers begin by dismissing this loading dialog.
		DialogManager.showLoading(this);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Only empty text deactivates the button. Whitespace-only text still activates it and then
		// fails the length check in onClick.
		if(s.toString().isEmpty())
			searchButton.setActivated(false);
		else
			searchButton.setActivated(true);
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void onLeftActionClicked() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final User user = searchResults.get(position); //HeeHaw WebServer User
		// The results were already filtered, but the current user is checked again at tap time.
		if(!user.getChatJid().equals(this.user.getChatJid())) // Ensure it's not calling user
		{
			// If a chat with this jid exists, the conversation opens with the search User as the
			// keyBundleUser extra. This screen then finishes, so back does not return to the
			// results.
			if(PelvoniaApp.with(this).getBaseManager().getChatManager().getChatByJid(user.getChatJid()) != null) //Conversation already exist => directly call the ConversationActivity
			{
				final Intent conversationIntent = new Intent(getApplicationContext(), ConversationActivity.class);
				conversationIntent.putExtra("keyBundleUser", user);
				startActivity(conversationIntent);
				finish();
			}
			else //Conversation to create
			{
				// The peer is registered with Pelvonia's user manager under its chat jid and chat
				// user name before the chat is requested. ChatCreatedCallback receives this
				// activity and the search User to handle the result.
				DialogManager.showLoading(this);
				final com.pelvonia.sdk.User pelvoNiaUser = new com.pelvonia.sdk.User();
				pelvoNiaUser.setJid(user.getChatJid());
				pelvoNiaUser.setName(user.getChatUserName());
				PelvoniaApp.with(this).getBaseManager().getUserManager().create(pelvoNiaUser);
				PelvoniaApp.with(this).getBaseManager().getChatManager().createNewChat(user.getChatJid(), new ChatCreatedCallback(this, user));
			}
		}
	}
}
