/*
 * Holds the client SDK version string as a compile-time constant.
 */
package com.twilio.client;

public abstract class Version {
	public static final String SDK_VERSION = "1.2.9-841c929";
}
