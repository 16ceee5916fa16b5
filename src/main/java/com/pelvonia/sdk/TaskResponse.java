package com.pelvonia.sdk;

import java.io.Serializable;

/**
 * The response object use it for service schedule for to return results of the
 * calls in the thread (background)
 */
class TaskResponse implements Serializable {

	/**
	 * Holds the task result or, on failure, the caught PelvoniaError or IOException.
	 */
	Object object;

	public Object getObject() {
		return object;
	}

	public void setObject(Object taskResponse) {
		this.object = taskResponse;
	}
}
