package com.pelvonia.sdk;

import java.util.ArrayList;

/**
 * Events model. Stores information about a list of one or more available events.
 */
class EventsModel extends BaseModel {

	/**
	 * Gson leaves null whichever of these the response did not contain.
	 */
	private ArrayList<EventModel> events;
	private EventModel event;

	/**
	 * Gets a list of available events.
	 * @return List of available events.
	 */
	public ArrayList<EventModel> getEvents() {
		return events;
	}

	public EventModel getEvent() {
		return event;
	}

}
