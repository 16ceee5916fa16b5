/*
 * Sends group chat requests as form POSTs under the chat server's group path and delivers the
 * parsed results on the main thread. Each public method builds the URL from the chat base URL,
 * BASE_URL and an action name, then hands executeTask a task that posts the API token plus its own
 * parameters. The response comes back through a main-looper Handler made by getHandler. Status 200
 * is parsed into a GroupChatBaseModel and sent to onGroupDataAvailable or onError. Any other
 * status goes to serverErrorHandle.
 */
package com.pelvonia.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvonia.sdk.Callbacks.GenericCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class GroupChatService extends ChatBaseService {

	private final String BASE_URL = "/api/v1/group/";

	GroupChatService(RestChatClient restChatClient,
			ChatPreferences chatPreferences, Preferences preferences) {
		super(restChatClient, chatPreferences, preferences);

	}

	/**
	 * A body that does not parse into a GroupChatBaseModel reports "Internal server error". A
	 * parsed body whose success flag is false reports the server's own message.
	 */
	final void GroupDataResponseCallback(final ServerResponse response,
			final GroupDataCallback callback) {
		final Object model = extractModel(response.getHttpResponse()
				.getEntity(), GroupChatBaseModel.class);
		if (model instanceof GroupChatBaseModel) {
			GroupChatBaseModel groupBase = (GroupChatBaseModel) model;
			if (groupBase.isSuccess()) {
				callback.onGroupDataAvailable(groupBase.getGroupInfo());
			} else {
				callback.onError(new PelvoniaError(groupBase.getMessage()));
			}
		} else {
			callback.onError(new PelvoniaError("Internal server error"));
		}
	}

	void createGroup(final String groupName, final String picture,
			final String members, final GroupDataCallback callback) {
		final Handler handler = getHandler(callback);
		// Built once, outside the task. For a chat URL X, this gives X/api/v1/group/create.
		final StringBuilder builder = new StringBuilder()
				.append(chatPreferences.getChatUrl()).append(BASE_URL)
				.append("create");
		executeTask(handler, new BaseTask<TaskResponse>() {
			@Override
			public TaskResponse execute() throws IOException {
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("api_token",
						chatPreferences.getApiToken()));
				postParameters.add(new BasicNameValuePair("name", groupName));
				// members is sent as one string, exactly as the caller passed it.
				postParameters.add(new BasicNameValuePair("members", members));
				postParameters.add(new BasicNameValuePair("picture", picture));
				ServerResponse response = new ServerResponse();
				HttpResponse httpResponse = restChatClient.post(
						builder.toString(), postParameters);
				response.setHttpResponse(httpResponse);
				return response;
			}

		});
	}

	/**
	 * Each request gets its own Handler bound to the main looper, so callbacks run on the main
	 * thread. A message whose "RESPONSE" entry is not a ServerResponse calls no callback.
	 */
	private Handler getHandler(final GroupDataCallback callback) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				Serializable serializable = bundle
						.getSerializable("RESPONSE");
				if (serializable instanceof ServerResponse) {
					ServerResponse response = (ServerResponse) serializable;
					int code = response.getHttpResponse().getStatusLine()
							.getStatusCode();
					if (code == 200) {
						GroupDataResponseCallback(response, callback);
					} else {
						serverErrorHandle(response.getHttpResponse(), callback);

					}
				}
			}
		};
	}

	void showGroupInfo(final String groupJid, final GroupDataCallback callback) {
		final Handler handler = getHandler(callback);
		final StringBuilder builder = new StringBuilder()
				.append(chatPreferences.getChatUrl()).append(BASE_URL)
				.append("show");
		executeTask(handler, new BaseTask<TaskResponse>() {

			@Override
			public TaskResponse execute() throws IOException {
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("api_token",
						chatPreferences.getApiToken()));
				postParameters.add(new BasicNameValuePair("jid", groupJid));
				ServerResponse response = new ServerResponse();
				HttpResponse httpResponse = restChatClient.post(
						builder.toString(), postParameters);
				response.setHttpResponse(httpResponse);
				return response;
			}
		});
	}

	/**
	 * Shares getHandler, so a successful reply is also parsed as group data and reported through
	 * onGroupDataAvailable.
	 */
	void addMember(final String groupJid, final String newMemberJid,
			final GenericCallback callback) {
		final Handler handler = getHandler(callback);
		final StringBuilder builder = new StringBuilder()
				.append(chatPreferences.getChatUrl()).append(BASE_URL)
				.append("add_member");
		executeTask(handler, new BaseTask<TaskResponse>() {

			@Override
			public TaskResponse execute() throws IOException {
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("api_token",
						chatPreferences.getApiToken()));
				postParameters.add(new BasicNameValuePair("jid", groupJid));
				postParameters.add(new BasicNameValuePair("member",
						newMemberJid));
				ServerResponse response = new ServerResponse();
				HttpResponse httpResponse = restChatClient.post(
						builder.toString(), postParameters);
				response.setHttpResponse(httpResponse);
				return response;
			}
		});
	}

	void leaveGroup(final String groupJid, final GenericCallback callback) {
		final Handler handler = getHandler(callback);
		final StringBuilder builder = new StringBuilder()
				.append(chatPreferences.getChatUrl()).append(BASE_URL)
				.append("leave");
		executeTask(handler, new BaseTask<TaskResponse>() {

			@Override
			public TaskResponse execute() throws IOException {
				List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("api_token",
						chatPreferences.getApiToken()));
				postParameters.add(new BasicNameValuePair("jid", groupJid));
				ServerResponse response = new ServerResponse();
				HttpResponse httpResponse = restChatClient.post(
						builder.toString(), postParameters);
				response.setHttpResponse(httpResponse);
				return response;
			}
		});
	}

}
