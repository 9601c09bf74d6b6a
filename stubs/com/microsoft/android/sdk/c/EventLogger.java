// Stand-in for an event-logging service: keeps and sends nothing.
package com.microsoft.android.sdk.c;

import java.util.Map;

public class EventLogger {
	private static final EventLogger INSTANCE = new EventLogger();

	public static EventLogger getInstance() {
		return INSTANCE;
	}

	/** Logs an event; the stand-in keeps nothing. */
	public void logEvent(String event) {
	}

	/** Logs an event with properties; the stand-in keeps nothing. */
	public void logEvent(String event, Map<String, ?> properties) {
	}

	/** Logs an event with a number; the stand-in keeps nothing. */
	public void logEvent(String event, int value) {
	}

	/** Logs an event with a flag; the stand-in keeps nothing. */
	public void logEvent(String event, boolean value) {
	}

	/** Sends what is kept; the stand-in has nothing to send. */
	public void flush() {
	}
}
