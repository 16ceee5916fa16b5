/*
 * Builds the chat SDK's service objects and runs the setup requests that come before any chat use.
 * getAppInformation fetches the app record from the platform host through restClient and stores or
 * clears the chat URL in chatPreferences. registerInChatPlatform and roster build their URLs from
 * that stored URL and send through restChatClient. Each request is a BaseTask passed to
 * executeTask together with a main-looper Handler, which reads a ServerResponse under the key
 * RESPONSE and reports through the caller's callback. Registration stores the API token, JID and
 * user that roster and the other chat services read back from chatPreferences.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelvonia.sdk.Callbacks.PelvoniaAppbuildAsyncCallback;
import com.pelvonia.sdk.Callbacks.RegisterChatCallback;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class ChatManagerService extends ChatBaseService {

    /**
     * Each service below is created by its getter on first request and then reused; all of them
     * share this manager's restChatClient, chatPreferences and preferences, so a token or chat URL
     * stored here is seen by every one.
     */
    private UserChatService userChatService;
    private ChatService chatService;
    private GroupChatService groupChatService;
    private ChatUploaderService chatUploaderService;
    private ChatMessageService chatMessageService;
    private EventsService eventsService;

    /**
     * Client for the platform host, used only by getAppInformation; chat requests go through the
     * inherited restChatClient instead.
     */
    RestClient restClient;
    Context ctx;

    /**
     * Base URL of the platform host; setting the system property pelvonia.platform.url replaces
     * the built-in default for the app-information request.
     */
    String environmentUrl = System.getProperty("pelvonia.platform.url", "https://www.pelvonia.com");

    ChatManagerService(Context ctx) {
        super(new RestChatClient(ctx), new ChatPreferences(ctx),new Preferences(ctx));
        this.restClient = new RestClient(ctx);
        this.ctx = ctx;
    }


    /**
     * Created on the first call, and the same instance is returned afterwards; the other getters
     * below follow the same pattern.
     */
    UserChatService getUserChatService() {
        if (userChatService == null) {
            userChatService = new UserChatService(restChatClient, chatPreferences, preferences);
        }
        return userChatService;
    }

    ChatService getChatService() {
        if (chatService == null) {
            chatService = new ChatService(restChatClient, chatPreferences, preferences);
        }
        return chatService;
    }

    GroupChatService getGroupChatService() {
        if (groupChatService == null) {
            groupChatService = new GroupChatService(restChatClient, chatPreferences, preferences);
        }
        return groupChatService;
    }

    ChatUploaderService getChatUploaderService() {
        if (chatUploaderService == null) {
            chatUploaderService = new ChatUploaderService(restChatClient, chatPreferences, preferences);
        }
        return chatUploaderService;
    }

    ChatMessageService getChatMessageService() {
        if (chatMessageService == null) {
            chatMessageService = new ChatMessageService(restChatClient, chatPreferences, preferences);
        }
        return chatMessageService;
    }

    EventsService getEventsService() {
        if (eventsService == null) {
            eventsService = new EventsService(restChatClient, chatPreferences, preferences);
        }
        return eventsService;
    }


    /**
     * Loads the app record for preferences.getAppId() and decides whether chat is available; it
     * must finish with chat enabled before registerInChatPlatform or roster, because both build
     * their URLs from the chat URL stored here.
     */
    void getAppInformation(final PelvoniaApp pelvoniaApp,final PelvoniaAppbuildAsyncCallback callback) {

        // Built on the main looper, so callback methods run on the main thread wherever the
        // request itself ran.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");
                // A message without a ServerResponse under RESPONSE produces no callback at all.
                if (serializable instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) serializable;
                    if (response.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        String content = extractJson(response);
                        if (!TextUtils.isEmpty(content)) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // Only the nested app object is read; for a body like
                                // {"app":{"chat_enabled":true,"chat_universe_url":U}} chat is
                                // marked enabled and U is stored, while a missing chat_enabled
                                // counts as false through optBoolean.
                                JSONObject data = jsonObject.optJSONObject("app");
                                pelvoniaApp.setChatEnable(data.optBoolean("chat_enabled"));
                                if (pelvoniaApp.isChatEnable()) {
                                    chatPreferences.setChatUrl(data.optString("chat_universe_url"));
                                } else {
                                    // Clearing the URL when chat is disabled keeps a URL stored by
                                    // an earlier run out of later chat requests.
                                    chatPreferences.setChatUrl(null);
                                }
                                // The callback fires only after the chat URL is stored or cleared,
                                // so the caller can use the chat services from inside it.
                                callback.onPelvoniaAppBuild(pelvoniaApp);
                            } catch (JSONException e) {
                                callback.onError(new PelvoniaError("Internal server error"));
                            }
                        } else {
                            callback.onError(new PelvoniaError("Internal server error"));
                        }
                    } else {
                        // Statuses other than 200 are turned into callback errors by the inherited
                        // serverErrorHandle.
                        serverErrorHandle(response.getHttpResponse(), callback);
                    }
                }
            }
        };
        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restClient.get(environmentUrl +"/api/v1/apps/"+preferences.getAppId()));
                return serverResponse;
            }
        });
    }

    /**
     * Registers the user with the chat server by POSTing name, phone and country fields as form
     * parameters; on success the returned credentials are saved before the callback runs, so
     * isUserRegister() already reports true and later requests carry the new token.
     */
    void registerInChatPlatform(final String userName, final String phoneNumber,final String callingCode,final String countryCode, final String countryName, final RegisterChatCallback callback){

        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");
                if (serializable instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) serializable;
                    if (response.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        // The body is mapped to UserDataModel; a body that does not map gives the
                        // generic internal-error message, while a mapped model with isSuccess
                        // false passes on the server's own message.
                        Object data = extractModel(response.getHttpResponse().getEntity(), UserDataModel.class);
                        if (data instanceof UserDataModel) {
                            if (((UserDataModel) data).isSuccess()) {
                                chatPreferences.setApiToken(((UserDataModel) data).getUserData().getApiToken());
                                chatPreferences.setJid(((UserDataModel) data).getUserData().getJid());
                                chatPreferences.setUser(((UserDataModel) data).getUserData());
                                // The callback receives the base manager that
                                // PelvoniaApp.with(ctx) returns, not this service.
                                callback.onRegisterChat(PelvoniaApp.with(ctx).getBaseManager());
                            } else {
                                callback.onError(new PelvoniaError(((UserDataModel) data).getMessage()));
                            }
                        } else {
                            callback.onError(new PelvoniaError("Internal server error"));
                        }
                    } else {
                        serverErrorHandle(response.getHttpResponse(), callback);
                    }
                }
            }
        };

        // The chat URL is read here, when the method is called, not when the task runs, so it
        // holds the value stored by the last getAppInformation.
        final StringBuilder url = new StringBuilder();
        url.append(chatPreferences.getChatUrl()).append("/api/v1/user/register");
        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                postParameters.add(new BasicNameValuePair("name", userName));
                postParameters.add(new BasicNameValuePair("phone_number", phoneNumber));
                postParameters.add(new BasicNameValuePair("calling_code",callingCode));
                postParameters.add(new BasicNameValuePair("country_code",countryCode));
                postParameters.add(new BasicNameValuePair("country_name",countryName));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(url.toString(), postParameters));
                return serverResponse;
            }
        });
    }

    void roster(RosterCallback callback) {
        Handler handler = getHandler(callback);
        StringBuilder url = new StringBuilder();
        url.append(chatPreferences.getChatUrl()).append("/api/v1/roster/get");
        executeTask(handler, getRosterTask(url));
    }

    /**
     * This task is specific for get the roster from the server.
     */
    private BaseTask<TaskResponse> getRosterTask(final StringBuilder url) {
        return new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
                // The token is read when the task runs, so a successful registerInChatPlatform
                // must have stored it before roster is called.
                postParameters.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(url.toString(), postParameters));
                return serverResponse;
            }
        };
    }

    /**
     * This handler is specific for roster requests.
     */
    private Handler getHandler(final RosterCallback callback) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");
                if (serializable instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) serializable;
                    // Same flow as registration: a 200 body mapped to RosterModel with isSuccess
                    // true delivers getRoster(), a false flag forwards the server message, and a
                    // body that does not map becomes an internal error.
                    if (response.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        Object data = extractModel(response.getHttpResponse().getEntity(), RosterModel.class);
                        if (data instanceof RosterModel) {
                            if (((RosterModel) data).isSuccess()) {
                                callback.onRosterAvailable(((RosterModel) data).getRoster());
                            } else {
                                callback.onError(new PelvoniaError(((RosterModel) data).getMessage()));
                            }
                        } else {
                            callback.onError(new PelvoniaError("Internal server error"));
                        }
                    } else {
                        serverErrorHandle(response.getHttpResponse(), callback);
                    }
                }
            }
        };
    }

}
