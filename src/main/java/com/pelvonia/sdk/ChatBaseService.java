package com.pelvonia.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelvonia.sdk.Callbacks.GenericCallback;

import java.io.IOException;
import java.io.Serializable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * Shared chat-service helpers: request key names, response parsing, status-to-error mapping and
 * task dispatch with results handled on the main thread.
 */
class ChatBaseService {

    final String API_TOKEN = "api_token";

    final String NAME = "name";

    final String PHONE_NUMBER = "phone_number";

    final String CALLING_CODE = "calling_code";

    final String COUNTRY_CODE = "country_code";

    final String COUNTRY_NAME = "country_name";

    final String AVATAR = "avatar";

    final String JID = "jid";

    final String REGISTRATION_ID = "registration_id";

    final String OS_TYPE = "os_type";

    final String OS_STRING = "os_string";

    final String CONTACTS = "contacts";

    final String FULL_LIST = "full_list";

    final String MEMBERS = "members";

    final String MEMBER = "member";

    final String PICTURE = "picture";

    final String LAT = "lat";

    final String LNG = "lng";

    final String MESSAGES = "messages";

    final String TYPE = "type";

    final String NUM = "num";

    final String FROM_ID = "from_id";

    final String EVENT_ID = "event_id";

    final String TIMESTAMP = "timestamp";

    final String NUM_EVENTS = "num_events";

    ChatPreferences chatPreferences;

    RestChatClient restChatClient;

    Preferences preferences;


    ChatBaseService(RestChatClient restChatClient, ChatPreferences chatPreferences, Preferences preferences) {
        this.chatPreferences = chatPreferences;
        this.restChatClient = restChatClient;
        this.preferences = preferences;
    }

    /**
     * Parse a server response to a String
     *
     * @param serverResponse The http response from the client.
     * @return String with the content of the body response.
     */
    String extractJson(ServerResponse serverResponse) {
        // An IOException or a missing body gives null. Reading consumes the entity, so call this
        // once per response.
        String json = null;
        try {
            json = EntityUtils.toString(serverResponse.getHttpResponse().getEntity());
        } catch (IOException | IllegalArgumentException e) {
        }
        return json;
    }

    /**
     * Convert a http response body to Model.
     *
     * @param entity The http body response from the server.
     * @param clazz  the type of the model class.
     * @return The object with it attributes.
     */
    Object extractModel(HttpEntity entity, Class clazz) {
        String json = null;
        try {
            json = EntityUtils.toString(entity);
        } catch (IOException | IllegalArgumentException e) {
        }
        // A missing, empty, unreadable or malformed body gives null.
        try {
            return !TextUtils.isEmpty(json) ? new Gson().fromJson(json, clazz) : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    /**
     * Evaluates the status code returned by the server.
     *
     * @param httpResponse The http response from the client.
     * @param cb           The base callback that receives a PelvoniaError.
     */
    void serverErrorHandle(HttpResponse httpResponse, BaseCallback cb) {
        String errorMsg;
        int statusCodeResponse = httpResponse.getStatusLine().getStatusCode();
        // Only 503 has its own message. Every other status, including 4xx, is reported as an
        // internal server error.
        switch (statusCodeResponse) {
            case HttpStatus.SC_SERVICE_UNAVAILABLE:
                errorMsg = "Service unavailable";
                break;
            default:
                errorMsg = "Internal server error";
        }
        cb.onError(new PelvoniaError(errorMsg));
    }

    void executeTask(Handler handler, BaseTask<TaskResponse> tasks) {
        TaskRunnable taskRunnable = new TaskRunnable(tasks, handler);
        // A new RestQueue is created on every call. This service keeps none.
        RestQueue restQueue = new RestQueue();
        restQueue.insert(taskRunnable);
    }

    Handler getHandler(final GenericCallback callback) {

        // Bound to the main looper, so callbacks run on the UI thread whatever thread sends the
        // message.
        return new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Serializable serializable = msg.getData().getSerializable("RESPONSE");
                // A missing or non-ServerResponse value is dropped, and the callback hears neither
                // success nor error.
                if (serializable instanceof ServerResponse) {
                    ServerResponse response = (ServerResponse) serializable;
                    int statusCode = response.getHttpResponse().getStatusLine().getStatusCode();

                    // Only exactly 200 counts as success. 201 or 204 go to serverErrorHandle and
                    // are reported as internal server error.
                    if (statusCode == HttpStatus.SC_OK) {
                        callback.onSuccess();
                    } else {
                        serverErrorHandle(response.getHttpResponse(), callback);
                    }
                }
            }
        };
    }
}
