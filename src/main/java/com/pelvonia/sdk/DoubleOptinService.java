/*
 * Runs a phone-number double opt-in against a remote REST service: one request asks the service to
 * send a code, and a second submits that code back for checking. Each request serializes a model
 * to JSON with Gson, posts it in a queued task and hands the result to a Handler on the main
 * looper, so every callback runs on the UI thread. A successful send stores the answer's id in
 * Preferences, and the caller later passes that stored id as requestId when confirming, so the
 * send step must succeed first. Status 200, status 400 and all other codes each get their own
 * branch.
 */
package com.pelvonia.sdk;

import android.content.Context;
import android.os.Bundle;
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
import org.apache.http.util.EntityUtils;

class DoubleOptinService {

	/* Service with public methods */

	Preferences preferences;
	RestClient restClient;
	private Context ctx;
	private String environmentUrl = "https://auth.vendor.example";


	DoubleOptinService(Context context){
		preferences = new Preferences(context);
		restClient = new RestClient(context);
		ctx = context;
	}

	void deviceDoubleoptin(final DoubleOptinVerifyRequestModel doubleOptinVerifyRequestModel, final GenericCallback callback){
		// The device id is always overwritten from Preferences, so any value the caller set on the
		// model is replaced.
		doubleOptinVerifyRequestModel.setDeviceId(preferences.getDeviceId());

		Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message inputMessage) {
				Bundle b = inputMessage.getData();
				Serializable serializable= b.getSerializable("RESPONSE");
				// A message without a ServerResponse under "RESPONSE" is dropped, and the callback
				// is never called.
				if (serializable instanceof ServerResponse) {
					ServerResponse serverResponse = (ServerResponse) serializable;
					HttpResponse httpResponse = serverResponse.getHttpResponse();


					// Status 200 alone is not success: the body must also parse to a
					// DoubleOptinAnswer whose success flag is true.
					if(httpResponse.getStatusLine().getStatusCode() == 200){
						Object response = extractModel(httpResponse.getEntity(), DoubleOptinAnswer.class);
						if(response instanceof DoubleOptinAnswer){
							DoubleOptinAnswer doubleOptinAnswer = (DoubleOptinAnswer) response;
							if(doubleOptinAnswer.isSucces()){
								// This id is read back later as the request id for the confirm
								// call.
								preferences.setDeliveryDoubleOptin(doubleOptinAnswer.getId());
								callback.onSuccess();
							}else{
								callback.onError(new PelvoniaError(doubleOptinAnswer.getError_text()));
							}
						}else{
							// This branch is reached when the body is empty or not JSON and extractModel
							// returns null.
							callback.onError(new PelvoniaError("Internal server error"));
						}

					}else{
						// A 400 carries a DoubleOptinAnswer whose error text becomes the error
						// message, and any other status falls through to serverErrorHandle.
						if(serverResponse.getHttpResponse().getStatusLine().getStatusCode() == 400){
							Object response = extractModel(serverResponse.getHttpResponse().getEntity(), DoubleOptinAnswer.class);
							if(response instanceof DoubleOptinAnswer){
								DoubleOptinAnswer doubleOptinAnswer = (DoubleOptinAnswer) response;
								callback.onError(new PelvoniaError(doubleOptinAnswer.getError_text()));
							}else{
								callback.onError(new PelvoniaError("Internal server error"));
							}
						}else{
							serverErrorHandle(serverResponse.getHttpResponse(),callback);
						}

					}
				}
			}
		};

		// The path is environmentUrl + "/apps/" + app id + "/verify"; with app id 42 it ends in
		// "/apps/42/verify".
		final StringBuilder builder = new StringBuilder();
		builder.append(environmentUrl);
		builder.append("/apps/").append(preferences.getAppId()).append("/verify");

		// The model is serialized here, before the task runs, so later changes to the model object
		// do not reach the request.
		final String dataToSend = new Gson().toJson(doubleOptinVerifyRequestModel);

		executeTask(handler, new BaseTask<TaskResponse>() {
			@Override
			public TaskResponse execute() throws IOException {

				ServerResponse serverResponse = new ServerResponse();
				// An IOException from the post is not caught in execute, so its handling is left
				// to the task runner.
				HttpResponse httpResponse = restClient.post(builder.toString(), dataToSend);
				serverResponse.setHttpResponse(httpResponse);

				return serverResponse;
			}
		});

	}

	/**
	 * This overload fills a request model with the fixed brand and sender id "PUSH" and the value
	 * 60 for both pin expiry and time to send call, then delegates to the model-based overload.
	 */
	void deviceDoubleoptin(final String phone,final String phoneCode,final GenericCallback callback){
		DoubleOptinVerifyRequestModel doubleOptinVerifyRequestModel =
				new DoubleOptinVerifyRequestModel();
		doubleOptinVerifyRequestModel.setDeviceId(preferences.getDeviceId());
		doubleOptinVerifyRequestModel.setCountryCode(phoneCode);
		doubleOptinVerifyRequestModel.setPhoneNumber(phone);
		doubleOptinVerifyRequestModel.setBrand("PUSH");
		doubleOptinVerifyRequestModel.setSenderId("PUSH");
		doubleOptinVerifyRequestModel.setPinExpiry(60);
		doubleOptinVerifyRequestModel.setTimeToSendCall(60);

		deviceDoubleoptin(doubleOptinVerifyRequestModel,callback);
	}

	/**
	 * Submits the code the user received; requestId must be the id stored by a successful
	 * deviceDoubleoptin. Unlike the send step, success here stores nothing in Preferences.
	 */
	void deviceDoubleoptinConfirmSecret(final String requestId,final String secret,final GenericCallback callback){
		Handler handler = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message inputMessage) {
				Bundle b = inputMessage.getData();
				Serializable serializable= b.getSerializable("RESPONSE");
				if(serializable instanceof ServerResponse){
					ServerResponse serverResponse = (ServerResponse) serializable;
					if(serverResponse.getHttpResponse().getStatusLine().getStatusCode() == 200){
						Object response = extractModel(serverResponse.getHttpResponse().getEntity(), DoubleOptinAnswer.class);
						// As in deviceDoubleoptin, success requires the answer's success flag.
						if(response instanceof DoubleOptinAnswer){
							DoubleOptinAnswer doubleOptinAnswer = (DoubleOptinAnswer) response;
							if(doubleOptinAnswer.isSucces()){
								callback.onSuccess();
							}else{
								callback.onError(new PelvoniaError(doubleOptinAnswer.getError_text()));
							}
						}else{
							callback.onError(new PelvoniaError("Internal server error"));
						}

					}else{
						if(serverResponse.getHttpResponse().getStatusLine().getStatusCode() == 400){
							Object response = extractModel(serverResponse.getHttpResponse().getEntity(), DoubleOptinAnswer.class);
							if(response instanceof DoubleOptinAnswer){
								DoubleOptinAnswer doubleOptinAnswer = (DoubleOptinAnswer) response;
								callback.onError(new PelvoniaError(doubleOptinAnswer.getError_text()));
							}else{
								callback.onError(new PelvoniaError("Internal server error"));
							}
						}else{
							serverErrorHandle(serverResponse.getHttpResponse(),callback);
						}
					}
				}
			}
		};

		final StringBuilder builder = new StringBuilder();
		builder.append(environmentUrl);
		// Posts to the same base path as the send step, ending in "/check" instead of "/verify".
		builder.append("/apps/").append(preferences.getAppId()).append("/check");

		DoubleOptinCheckRequestModel doubleOptinCheckRequestModel =
				new DoubleOptinCheckRequestModel();
		doubleOptinCheckRequestModel.setCode(secret);
		doubleOptinCheckRequestModel.setDeviceId(preferences.getDeviceId());
		doubleOptinCheckRequestModel.setRequestId(requestId);

		final String dataToSend = new Gson().toJson(doubleOptinCheckRequestModel);

		executeTask(handler, new BaseTask<TaskResponse>() {
			@Override
			public TaskResponse execute() throws IOException {
				ServerResponse serverResponse = new ServerResponse();
				HttpResponse httpResponse = restClient.post(builder.toString(), dataToSend);
				serverResponse.setHttpResponse(httpResponse);
				return serverResponse;
			}
		});

	}

	/* Common helper methods */

	/**
	 * Deserializes the JSON body of an {@link HttpEntity} into a model object
	 * @param responseEntity http response entity to read
	 * @return object built from {@link HttpEntity}, or null if the body is empty or not JSON
	 */
	final Object extractModel(HttpEntity responseEntity, Class modelClass) {
		String responseBody = null;
		try {
			// If reading fails, responseBody stays null and the method returns null instead of
			// throwing. Malformed JSON also makes the method return null.
			responseBody = EntityUtils.toString(responseEntity);
		} catch (IOException ignored) {
		}

		// TextUtils.isEmpty treats both null and an empty string as empty, so a failed read also
		// skips parsing.
		if (!TextUtils.isEmpty(responseBody)) {
			Gson gson = new Gson();
			try {
				return gson.fromJson(responseBody, modelClass);
			} catch (JsonParseException ignored) {
			}
		}

		return null;
	}

	/**
	 * Builds task via response deliverer and adds it to rest queue
	 * @param task task to configure and start
	 * @param responseDeliverer handles result of specific request handles on UI thread
	 */
	private void executeTask(Handler responseDeliverer, BaseTask<TaskResponse> task){
		// The Handler travels with the task, and a new RestQueue is created for every request.
		TaskRunnable runnable = new TaskRunnable<>(task, responseDeliverer);
		RestQueue restQueue = new RestQueue();
		restQueue.insert(runnable);
	}


	/**
	 * Delivers errors which was produced by Server
	 */
	final void serverErrorHandle(HttpResponse response, BaseCallback errorHandler) {
		String messageError;

		// Only 503 gets its own message; any other status, such as 500 or 404, reports "Internal
		// server error".
		switch (response.getStatusLine().getStatusCode()) {
			case 503:
				messageError = "Service unavailable";
				break;
			default:
				messageError = "Internal server error";
				break;
		}

		errorHandler.onError(new PelvoniaError(messageError));
	}

}
