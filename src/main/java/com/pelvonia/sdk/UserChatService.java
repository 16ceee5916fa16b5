/*
 * Wraps the chat server's user endpoints. Each request method builds a URL from the stored chat
 * URL, BASE_URL and an action name, then hands executeTask a task that POSTs to it with the stored
 * API token and wraps the HTTP reply in a ServerResponse. Replies come back through a main-looper
 * Handler made by one of the getHandler overloads, which splits on HTTP status: 200 goes to a
 * parsing method that turns the JSON body into a model and calls the typed callback, any other
 * status goes to serverErrorHandle.
 */
package com.pelvonia.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.pelvonia.sdk.Callbacks.GenericCallback;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class UserChatService extends ChatBaseService {

    /**
     * Sits between the chat URL and each action name, so requests go to
     * <chatUrl>/api/v1/user/<action>. Because it starts with a slash, a stored chat URL ending in
     * a slash would give a double slash.
     */
    private final String BASE_URL = "/api/v1/user/";

    UserChatService(RestChatClient restChatClient,
                    ChatPreferences chatPreferences,
                    Preferences preferences) {
        super(restChatClient, chatPreferences, preferences);
    }

    /**
     * Sends either a name change or an avatar upload, never both. A non-empty userName wins and
     * the image is ignored. The image is uploaded only when userName is null or empty. With
     * neither, no request is made and callback is never called.
     */
    void userProfileUpdate(final String userName, final File image, final UserDataCallback callback) {
        final Handler handler = getHandler(callback);
        // The URL is assembled here on the calling thread and read inside the task through
        // toString, giving for example <chatUrl>/api/v1/user/update.
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("update");

        if (!TextUtils.isEmpty(userName)) {
            executeTask(handler, new BaseTask<TaskResponse>() {
                @Override
                public TaskResponse execute() throws IOException {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                    params.add(new BasicNameValuePair("name", userName));
                    ServerResponse serverResponse = new ServerResponse();
                    serverResponse.setHttpResponse(
                            restChatClient.post(builder.toString(), params)
                    );
                    return serverResponse;
                }
            });
        } else if (image != null) {
            executeTask(handler, new BaseTask<TaskResponse>() {
                @Override
                public TaskResponse execute() throws IOException {
                    ServerResponse serverResponse = new ServerResponse();
                    // Uses the post overload that takes the token, the file and the field name
                    // avatar instead of a parameter list.
                    serverResponse.setHttpResponse(
                            restChatClient.post(builder.toString(),
                                    chatPreferences.getApiToken(),
                                    image, "avatar")
                    );
                    return serverResponse;
                }
            });
        }
    }

    /**
     * Builds a Handler on the main looper, so handleMessage and the callback run on the UI thread.
     * It reads the task result from the message bundle under the key RESPONSE, and drops any
     * payload that isn't a ServerResponse without calling the callback. Only status 200 counts as
     * success; any other code, other 2xx codes included, goes to serverErrorHandle with the raw
     * HTTP response.
     */
    private Handler getHandler(final UserDataCallback callback) {
        final UserDataCallback mCallback = callback;
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");

                if (serializable instanceof ServerResponse) {
                    ServerResponse serverResponse = (ServerResponse) serializable;
                    if (serverResponse.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        UserDataResponseCallback(serverResponse, mCallback);
                    }
                    else {
                        serverErrorHandle(serverResponse.getHttpResponse(), mCallback);
                    }
                }
            }
        };
    }

    /**
     * Parses the body into a UserDataModel via extractModel. Even with HTTP 200 the callback can
     * get onError: with the model's own message when isSuccess is false, or with a fixed "Internal
     * server error" when extractModel returns anything other than a UserDataModel, null included.
     */
    final void UserDataResponseCallback(ServerResponse serverResponse, UserDataCallback callback) {
        HttpEntity entity = serverResponse.getHttpResponse().getEntity();
        Object resultObject = extractModel(entity, UserDataModel.class);
        UserDataCallback mCallback = callback;
        if (resultObject instanceof UserDataModel) {
            UserDataModel mUserDataModel = (UserDataModel) resultObject;
            if (mUserDataModel.isSuccess()) {
                mCallback.onUserDataAvailable(mUserDataModel.getUserData());
            } else {
                mCallback.onError(new PelvoniaError(mUserDataModel.getMessage()));
            }
        } else {
            mCallback.onError(new PelvoniaError("Internal server error"));
        }
    }

    /**
     * Asks for the profile of the user with the given jid. The reply arrives as a UserData through
     * the same handler path as a profile update.
     */
    void showUserProfile(final String jid, final UserDataCallback callback) {
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("show");

        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                params.add(new BasicNameValuePair("jid", jid));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(
                        restChatClient.post(builder.toString(), params)
                );
                return serverResponse;
            }
        });
    }

    /**
     * Requests deletion of the account identified by the stored API token, sending no other
     * parameter.
     */
    void userDeletion(final GenericCallback callback) {
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("destroy");

        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(builder.toString(), params));
                return serverResponse;
            }
        });
    }

    /**
     * Registers this device using the token from preferences.getGcmToken(), a fixed os_type of
     * android, and the platform release string (for example 13) as os_string.
     */
    void storeDeviceRegistration(final GenericCallback callback) {
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("store_registration_id");

        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                params.add(new BasicNameValuePair("registration_id", preferences.getGcmToken()));
                params.add(new BasicNameValuePair("os_type", "android"));
                params.add(new BasicNameValuePair("os_string",
                        android.os.Build.VERSION.RELEASE));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(
                        restChatClient.post(builder.toString(), params)
                );
                return serverResponse;
            }
        });
    }

    /**
     * Unregisters the same stored registration token. Unlike storeDeviceRegistration it sends no
     * OS fields.
     */
    void removeDeviceRegistration(final GenericCallback callback) {
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("remove_registration_id");

        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                params.add(new BasicNameValuePair("registration_id", preferences.getGcmToken()));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(
                        restChatClient.post(builder.toString(), params)
                );
                return serverResponse;
            }
        });
    }

    /**
     * Parses the body into a UserModel. On success the first argument is the model's users list,
     * or current_friends when users is absent, so a reply carrying only current_friends still
     * fills it. New and deleted friends pass through unchanged and may be null. Failure handling
     * mirrors UserDataResponseCallback.
     */
    final void ContactsResponseCallback(ServerResponse serverResponse, ContactsCallback callback) {
        HttpEntity entity = serverResponse.getHttpResponse().getEntity();
        Object resultObject = extractModel(entity, UserModel.class);
        ContactsCallback mCallback = callback;
        if (resultObject instanceof UserModel) {
            UserModel mUserModel = (UserModel) resultObject;
            if (mUserModel.isSuccess()) {
                ArrayList<User> currentFriends = mUserModel.getCurrentFriends();
                ArrayList<User> users = mUserModel.getUsers() != null ? mUserModel.getUsers()
                        : currentFriends;
                mCallback.onContactsAvailable(users,
                        mUserModel.getNewFriend(),
                        mUserModel.getDeleteFriends());
            } else {
                mCallback.onError(new PelvoniaError(mUserModel.getMessage()));
            }
        } else {
            mCallback.onError(new PelvoniaError("Internal server error"));
        }
    }

    /**
     * Fetches the contact list for the stored API token; ContactsResponseCallback handles the
     * reply.
     */
    void getUserContacts(final ContactsCallback callback) {
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("get_contacts");
        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(builder.toString(), params));
                return serverResponse;
            }
        });
    }

    /**
     * Sends the caller's contacts string as-is, together with full_list, which String.valueOf
     * turns into the text true or false.
     */
    void rebuildContacts(final String contacts, final boolean full, final ContactsCallback callback) {
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(this.chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        builder.append("rebuild_contacts");
        executeTask(handler, new BaseTask<TaskResponse>() {
            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                params.add(new BasicNameValuePair("contacts", contacts));
                params.add(new BasicNameValuePair("full_list", String.valueOf(full)));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(
                        restChatClient.post(builder.toString(), params)
                );
                return serverResponse;
            }
        });
    }

    /**
     * Same dispatch as the UserDataCallback overload, but a 200 reply is parsed by
     * ContactsResponseCallback into contact lists.
     */
    private Handler getHandler(final ContactsCallback callback) {
        final ContactsCallback mCallback = callback;
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                Serializable serializable = msg.getData().getSerializable("RESPONSE");

                if (serializable instanceof ServerResponse) {
                    ServerResponse serverResponse = (ServerResponse) serializable;
                    if (serverResponse.getHttpResponse().getStatusLine().getStatusCode() == 200) {
                        ContactsResponseCallback(serverResponse, mCallback);
                    }
                    else {
                        serverErrorHandle(serverResponse.getHttpResponse(), mCallback);
                    }
                }
            }
        };
    }
}
