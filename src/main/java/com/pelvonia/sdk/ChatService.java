/*
 * Sends create and destroy requests for one-to-one chats to the chat server and reports the
 * outcome on the main thread. Each request method builds its URL from
 * chatPreferences.getChatUrl(), then BASE_URL, then an action word. It hands executeTask a task
 * that posts the API token and the friend JID. The resulting ServerResponse goes to a main-looper
 * Handler from getHandler, which parses a SingleChatBaseModel on HTTP 200 and passes every other
 * status to serverErrorHandle.
 */
package com.pelvonia.sdk;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelvonia.sdk.Callbacks.GenericCallback;

class ChatService extends ChatBaseService{

    /**
     * Path placed between the chat host and the action, so a create request goes to getChatUrl() +
     * "/api/v1/chat/create".
     */
    private final String BASE_URL = "/api/v1/chat/";

    ChatService(RestChatClient restChatClient, ChatPreferences chatPreferences, Preferences preferences) {
        super(restChatClient, chatPreferences, preferences);
    }

    /**
     * Creates a chat with a friend
     *
     * @param friend JID of the friend to chat with
     * @param callback Callback to be called once the new chat channel has been created
     */
    void CreateChat(final String friend, final ChatCallback callback){
        // The handler is bound to the main looper, so callbacks run on the UI thread even though
        // the request runs inside executeTask.
        final Handler handler = getHandler(callback);
        // The URL is built when CreateChat is called, so a chat URL changed afterwards does not
        // affect this request.
        final StringBuilder builder = new StringBuilder();
        builder.append(chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("create");

        this.executeTask(handler, new BaseTask<TaskResponse>() {

            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // The token is read inside execute, so the value in effect when the task runs is
                // the one sent.
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                params.add(new BasicNameValuePair("jid", friend));
                ServerResponse serverResponse = new ServerResponse();
                // An IOException from the post leaves execute and is left to executeTask to
                // handle.
                serverResponse.setHttpResponse(restChatClient.post(builder.toString(), params));
                return serverResponse;
            }
        });
    }

    private Handler getHandler(ChatCallback callback) {
        final ChatCallback chatCallback = callback;
        Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // The task result is expected in the message bundle under "RESPONSE"; any other
                // object, including null, skips the checks below and no callback is invoked.
                Serializable response = msg.getData().getSerializable("RESPONSE");
                ServerResponse serverResponse;
                Object object;

                if(response instanceof ServerResponse){
                    serverResponse = (ServerResponse)response;

                    // Only HTTP 200 bodies are parsed here, and every other status code is handed
                    // to serverErrorHandle with the same callback.
                    switch (serverResponse.getHttpResponse().getStatusLine().getStatusCode()) {

                        case HttpStatus.SC_OK:
                            object = extractModel(serverResponse.getHttpResponse().getEntity(), SingleChatBaseModel.class);
                            // If the body cannot be turned into a SingleChatBaseModel, the caller
                            // gets a generic error instead of a parse failure.
                            if(object instanceof SingleChatBaseModel){
                                SingleChatBaseModel baseModel = (SingleChatBaseModel)object;
                                // A 200 reply can still report failure in its body, in which case
                                // the server's own message becomes the error text.
                                if (baseModel.isSuccess()) {
                                    chatCallback.onChatInfoAvailable(baseModel.getChatInfo());
                                }else{
                                    chatCallback.onError(new PelvoniaError(baseModel.getMessage()));
                                }
                            }else{
                                chatCallback.onError(new PelvoniaError("Internal server error"));
                            }
                            break;

                        default:
                            serverErrorHandle(serverResponse.getHttpResponse(), chatCallback);
                            break;
                    }

                }
            }
        };
        return  handler;
    }

    /**
     *  Deletes the chat associated with the specified JID
     *
     * @param friend JID of the chat to be deleted
     * @param callback Callback to be called once the chat has been deleted
     */
    void DeleteChat(final String friend, final GenericCallback callback){
        // Delete uses the same handler as create, so its reply goes through the same status and
        // body checks.
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        // Only the action word differs from CreateChat; the token and JID parameters are
        // identical.
        builder.append("destroy");

        this.executeTask(handler, new BaseTask<TaskResponse>() {

            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                params.add(new BasicNameValuePair("jid", friend));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(builder.toString(), params));
                return serverResponse;
            }
        });
    }
}
