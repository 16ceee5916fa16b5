package com.pelvonia.sdk;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class EventsService extends ChatBaseService {

	/**
	 * Appended to the chat URL, e.g. chatUrl + "/api/v1/" + "events".
	 */
	private final String BASE_URL = "/api/v1/";

	EventsService(RestChatClient restClient, ChatPreferences chatPrefs, Preferences prefs) {
		super(restClient, chatPrefs, prefs);
	}

	/**
	 * Gets a list of events stored in the server.
	 * @param lastEventId Event identifier of the last event already fetched.
	 * @param timeStamp Timestamp sent along with the request.
	 * @param numEvents Maximum number of events to be fetched. A value of -1 leaves the limit out of the request.
	 * @param callback Events callback, which will receive notifications about this process progression.
	 */
	void getEvents(String lastEventId, String timeStamp, int numEvents, EventsCallback callback) {
		// The URL is built here at call time, not when the task runs.
		executeTask(getHandler(callback), getEventsTask(lastEventId, timeStamp, numEvents, new StringBuilder().append(chatPreferences.getChatUrl())
				.append(BASE_URL).append("events")));
	}

	private BaseTask<TaskResponse> getEventsTask(final String lastEventId, final String timeStamp, final int numEvents,
			final StringBuilder stringBuilder) {
		return new BaseTask<TaskResponse>() {

			@Override
			public TaskResponse execute() throws IOException {
				final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				parameters.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
				parameters.add(new BasicNameValuePair("event_id", lastEventId));
				parameters.add(new BasicNameValuePair("timestamp", timeStamp));
				// -1 leaves num_events out of the request. Any other value, including 0 or
				// negatives, is sent as given.
				if (numEvents != -1) {
					parameters.add(new BasicNameValuePair("num_events", String.valueOf(numEvents)));
				}
				final ServerResponse response = new ServerResponse();
				response.setHttpResponse(restChatClient.post(stringBuilder.toString(), parameters));
				return response;

			}

		};
	}

	/**
	 * Gets the contents of a stored event.
	 * @param eventId Event identifier.
	 * @param callback Events callback, which will receive notifications about this process progression.
	 */
	void getEvent(String eventId, EventsCallback callback) {
		executeTask(getHandler(callback), getEventTask(eventId, new StringBuilder().append(chatPreferences.getChatUrl()).append(BASE_URL)
				.append("event")));
	}

	/**
	 * The URL is used exactly as given. Only api_token is added, with no event_id.
	 */
	void getEventWithUrl(String url, EventsCallback callback) {
		executeTask(getHandler(callback), getEventTask(url));
	}

	private BaseTask<TaskResponse> getEventTask(final String eventId, final StringBuilder stringBuilder) {
		return new BaseTask<TaskResponse>() {

			@Override
			public TaskResponse execute() throws IOException {
				final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				parameters.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
				parameters.add(new BasicNameValuePair("event_id", eventId));
				final ServerResponse response = new ServerResponse();
				response.setHttpResponse(restChatClient.post(stringBuilder.toString(), parameters));
				return response;

			}

		};
		
	}

	private BaseTask<TaskResponse> getEventTask(final String url) {
		return new BaseTask<TaskResponse>() {

			@Override
			public TaskResponse execute() throws IOException {
				final List<NameValuePair> parameters = new ArrayList<NameValuePair>();

				parameters.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));

				final ServerResponse response = new ServerResponse();
				response.setHttpResponse(restChatClient.post(url, parameters));
				return response;

			}

		};
	}

	/**
	 * Runs on the main looper and expects a ServerResponse under "RESPONSE". Any other status than
	 * 200 goes to serverErrorHandle. If the message has no ServerResponse or the body is not an
	 * EventsModel, the callback gets no call at all.
	 */
	private Handler getHandler(final EventsCallback callback) {
		return new android.os.Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(android.os.Message msg) {
				final Object object = msg.getData().getSerializable("RESPONSE");
				if (object instanceof ServerResponse) {
					final ServerResponse response = (ServerResponse) object;
					if (response.getHttpResponse().getStatusLine().getStatusCode() == 200) {
						final Object modelObject = extractModel(response.getHttpResponse().getEntity(), EventsModel.class);
						if (modelObject instanceof EventsModel) {
							callback.onEventsAvailable((EventsModel) modelObject);
						}
					} else {
						serverErrorHandle(response.getHttpResponse(), callback);
					}
				}

			}
		};
	}

}
