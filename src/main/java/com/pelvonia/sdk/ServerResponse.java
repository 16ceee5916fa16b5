/*
 * Task result that carries the raw HttpResponse next to the generic object slot inherited from
 * TaskResponse.
 */
package com.pelvonia.sdk;

import org.apache.http.HttpResponse;

class ServerResponse extends TaskResponse {

	private HttpResponse httpResponse;

	HttpResponse getHttpResponse() {
		return httpResponse;
	}

	void setHttpResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

}
