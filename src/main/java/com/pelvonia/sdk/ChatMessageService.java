/*
 * Sends chat messages and pages through message history over the chat server's messages endpoint.
 * sendMessages serializes the models with Gson, Base64-encodes the JSON and POSTs it with the
 * stored API token; getMessageHistory POSTs query parameters with the same token. Each request
 * pairs a BaseTask with a main-looper Handler that the overloaded getHandler picks by callback
 * type; the handler maps a 200 body to a model and calls the callback's success or error method.
 * Responses with other statuses go to the inherited serverErrorHandle.
 */
package com.pelvonia.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class ChatMessageService extends ChatBaseService {

    /**
     * Path appended to the stored chat URL, followed directly by create or history, giving for
     * example /api/v1/messages/create.
     */
    private final String BASE_URL = "/api/v1/messages/";

    ChatMessageService(RestChatClient restChatClient, ChatPreferences chatPreferences, Preferences preferences) {
        super(restChatClient, chatPreferences, preferences);
    }


    /**
     * A single message goes through the batch path as a one-element list, so the server always
     * receives a JSON array.
     */
    void sendMessage(BaseMessageModel messageModel, MessagesCallback callback) {
        ArrayList<BaseMessageModel> messages = new ArrayList<BaseMessageModel>();
        messages.add(messageModel);
        sendMessages(messages, callback);
    }

    void sendMessages(ArrayList<BaseMessageModel> messageModels, MessagesCallback callback) {
        Handler handler = getHandler(callback);
        // Encoded on the calling thread before the task is queued: the list becomes a JSON array
        // such as [{...}], its bytes in the platform default charset are Base64-encoded, and
        // Base64.DEFAULT also puts line breaks into long output.
        final String encoded = Base64.encodeToString(new Gson().toJson(messageModels).getBytes(), Base64.DEFAULT);
        final StringBuilder url = new StringBuilder();
        // The URL here and the token in the task both come from chatPreferences, so
        // getAppInformation and registration must have stored them before any message is sent.
        url.append(chatPreferences.getChatUrl()).append(BASE_URL).append("create");
        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                postParameters.add(new BasicNameValuePair("messages", encoded));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(url.toString(), postParameters));
                return serverResponse;
            }
        });
    }

    /**
     * Serves sendMessages: a successful MessageStatusModel goes whole to onMessageStatus, and
     * isSuccess false forwards the server's message as a PelvoniaError.
     */
    private Handler getHandler(final MessagesCallback callback) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");
                if (serializable instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) serializable;
                    if (response.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        Object data = extractModel(response.getHttpResponse().getEntity(), MessageStatusModel.class);
                        if (data instanceof MessageStatusModel) {
                            if (((MessageStatusModel) data).isSuccess()) {
                                callback.onMessageStatus(((MessageStatusModel) data));
                            } else {
                                callback.onError(new PelvoniaError(((MessageStatusModel) data).getMessage()));
                            }
                        }
                    } else {
                        serverErrorHandle(response.getHttpResponse(), callback);
                    }
                }
            }
        };
    }

    /**
     * Requests up to numItems messages of the conversation given by type and jid; numItems is sent
     * as text exactly as passed, and fromId continues from an earlier page.
     */
    void getMessageHistory(final String type, final String jid, final String numItems, final String fromId, InternalHistoricCallback callback) {
        Handler handler = getHandler(callback);
        final StringBuilder url = new StringBuilder();
        url.append(chatPreferences.getChatUrl()).append(BASE_URL).append("history");
        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                postParameters.add(new BasicNameValuePair("type", type));
                postParameters.add(new BasicNameValuePair("jid", jid));
                postParameters.add(new BasicNameValuePair("num", numItems));
                // A null or empty fromId leaves the parameter out, so a first-page request sends
                // only the token, type, jid and num.
                if (!TextUtils.isEmpty(fromId)) {
                    postParameters.add(new BasicNameValuePair("from_id", fromId));
                }
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(url.toString(), postParameters));
                return serverResponse;
            }
        });
    }

    /**
     * An empty message list is reported as onNoMoreMessages rather than as an empty historic,
     * which gives paging callers a distinct stop signal; a non-empty list goes to
     * onHistoricAvailable.
     */
    private Handler getHandler(final InternalHistoricCallback callback) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");
                if (serializable instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) serializable;
                    if (response.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        Object data = extractModel(response.getHttpResponse().getEntity(), MessagesHistoricModel.class);
                        if (data instanceof MessagesHistoricModel) {
                            if (((MessagesHistoricModel) data).isSuccess()) {
                                if (((MessagesHistoricModel) data).getMessages().isEmpty()) {
                                    callback.onNoMoreMessages();
                                } else {
                                    callback.onHistoricAvailable(((MessagesHistoricModel) data));
                                }
                            } else {
                                callback.onError(new PelvoniaError(((MessagesHistoricModel) data).getMessage()));
                            }
                        }
                    } else {
                        serverErrorHandle(response.getHttpResponse(), callback);
                    }
                }
            }
        };
    }

}
