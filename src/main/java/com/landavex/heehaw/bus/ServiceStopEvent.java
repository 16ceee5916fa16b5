package com.landavex.heehaw.bus;

/**
 * Event for stopping the subscriber service
 */
public class ServiceStopEvent {
}
