package com.pelvonia.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Runs a task and posts its TaskResponse to the handler under KEY_RESPONSE.
 */
class TaskRunnable<T extends BaseTask<R>, R extends TaskResponse> implements Runnable {

	protected final static String KEY_RESPONSE = "RESPONSE";

	private T call;
	private Handler handler;

	TaskRunnable(T call, Handler handler) {
		this.call = call;
		this.handler = handler;
	}

	/**
	 * A PelvoniaError or IOException is wrapped in a TaskResponse and sent like a result; other
	 * exceptions propagate, and nothing is sent when handler is null.
	 */
	@Override
	public void run() {
		Message msg = new Message();
		Bundle data = new Bundle();

		TaskResponse taskResponse = new TaskResponse();
		try {
			taskResponse = (TaskResponse) call.execute();
			data.putSerializable(KEY_RESPONSE, taskResponse);
			msg.setData(data);
			if (handler != null) handler.sendMessage(msg);
		} catch (PelvoniaError error) {
			taskResponse.setObject(error);
			data.putSerializable(KEY_RESPONSE, taskResponse);
			msg.setData(data);
			if (handler != null) handler.sendMessage(msg);
		} catch (IOException e) {
			taskResponse.setObject(e);
			data.putSerializable(KEY_RESPONSE, taskResponse);
			msg.setData(data);
			if (handler != null) handler.sendMessage(msg);
		}

	}
}
