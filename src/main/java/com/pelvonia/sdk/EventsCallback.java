/*
 * Receives the parsed events model once an events request succeeds.
 */
package com.pelvonia.sdk;

interface EventsCallback extends BaseCallback {

	void onEventsAvailable(EventsModel events);

}
