/*
 * Uploads chat attachments to the chat server and reports the resulting attachment info on the
 * main thread. An attachment is either an image or video file, or a map position. Each upload
 * method builds its URL from getChatUrl(), then BASE_URL, then an endpoint name, and runs a task
 * through executeTask. The task's ServerResponse is passed to a main-looper Handler from
 * getHandler, which parses an UploadFileModel on HTTP 200 and sends every other status to
 * serverErrorHandle.
 */
package com.pelvonia.sdk;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ChatUploaderService extends ChatBaseService{

    /**
     * The type picks both the endpoint and the upload field name: IMAGE uses "upload-photo" and
     * "photo", and VIDEO uses "upload-video" and "video".
     */
    enum UploadType{
        IMAGE,
        VIDEO
    }

    private final String BASE_URL = "/api/v1/attachments/";

    ChatUploaderService(RestChatClient restChatClient, ChatPreferences chatPreferences, Preferences preferences) {
        super(restChatClient, chatPreferences, preferences);
    }

    private Handler getHandler(UploadFileCallback callback){
        final UploadFileCallback fileUploaderCallback = callback;
        // Bound to the main looper, so onUploadFile and onError run on the UI thread.
        Handler handler = new Handler(Looper.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                // A bundle without a ServerResponse under "RESPONSE" matches no branch, so the
                // caller gets no callback at all.
                Serializable response = msg.getData().getSerializable("RESPONSE");
                ServerResponse serverResponse;
                Object object;

                if(response instanceof ServerResponse){
                    serverResponse = (ServerResponse)response;

                    switch (serverResponse.getHttpResponse().getStatusLine().getStatusCode()) {

                        case HttpStatus.SC_OK:
                            // Only a 200 body is parsed, and it must map to UploadFileModel before
                            // its success flag is read.
                            object = extractModel(serverResponse.getHttpResponse().getEntity(), UploadFileModel.class);
                            if(object instanceof UploadFileModel){
                                UploadFileModel baseModel = (UploadFileModel)object;
                                // Even a 200 reply can carry success false; the server's message
                                // is then passed on as the error.
                                if (baseModel.isSuccess()) {
                                    fileUploaderCallback.onUploadFile(baseModel.getInfo());
                                }else{
                                    fileUploaderCallback.onError(new PelvoniaError(baseModel.getMessage()));
                                }
                            }else{
                                // Raised when the body did not parse into an UploadFileModel.
                                fileUploaderCallback.onError(new PelvoniaError("Internal server error"));
                            }
                            break;

                        default:
                            // Non-200 statuses are interpreted by serverErrorHandle in the base
                            // service.
                            serverErrorHandle(serverResponse.getHttpResponse(), fileUploaderCallback);
                            break;
                    }

                }
            }
        };
        return  handler;
    }

    void uploadFile(final File file, final UploadType type, UploadFileCallback callback){
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(chatPreferences.getChatUrl());
        builder.append(BASE_URL);

        // Anything other than IMAGE, which here means VIDEO, goes to the video endpoint; a null
        // type throws NullPointerException at this call.
        if(type.equals(UploadType.IMAGE)){
            builder.append("upload-photo");
        }else{
            builder.append("upload-video");
        }

        this.executeTask(handler, new BaseTask<TaskResponse>() {

            @Override
            public TaskResponse execute() throws IOException {
                HttpParams params = new BasicHttpParams();
                params.setParameter("api_token", chatPreferences.getApiToken());
                ServerResponse serverResponse = new ServerResponse();
                // Repeats the IMAGE test so that the field name always agrees with the endpoint
                // chosen above.
                String fileType = type.equals(UploadType.IMAGE) ? "photo" : "video";
                // The token, the file and the field name are passed straight to the file-posting
                // overload of restChatClient.post.
                serverResponse.setHttpResponse(restChatClient.post(builder.toString(), chatPreferences.getApiToken(), file, fileType));
                return serverResponse;
            }
        });
    }

    void UploadPosition(final String latitude, final String longitude, UploadFileCallback callback){
        final Handler handler = getHandler(callback);
        final StringBuilder builder = new StringBuilder();
        builder.append(chatPreferences.getChatUrl());
        builder.append(BASE_URL);
        // Positions go to their own endpoint as form parameters rather than as a file.
        builder.append("upload-map");

        this.executeTask(handler, new BaseTask<TaskResponse>() {

            @Override
            public TaskResponse execute() throws IOException {
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("api_token", chatPreferences.getApiToken()));
                // Latitude and longitude are sent exactly as the caller formatted them, with no
                // parsing or range check here.
                params.add(new BasicNameValuePair("lat", latitude));
                params.add(new BasicNameValuePair("lng", longitude));
                ServerResponse serverResponse = new ServerResponse();
                serverResponse.setHttpResponse(restChatClient.post(builder.toString(), params));
                return serverResponse;
            }
        });
    }

}
