// Stand-in for an obfuscated event-logging service: keeps and sends nothing.
package com.microsoft.android.sdk.c;

import java.util.Map;

public class b_2 {
	private static final b_2 INSTANCE = new b_2();

	/** getInstance */
	public static b_2 a() {
		return INSTANCE;
	}

	/** Logs an event; the stand-in keeps nothing. */
	public void a(String event) {
	}

	/** Logs an event with properties; the stand-in keeps nothing. */
	public void a(String event, Map<String, ?> properties) {
	}

	/** Logs an event with a number; the stand-in keeps nothing. */
	public void a(String event, int value) {
	}

	/** Logs an event with a flag; the stand-in keeps nothing. */
	public void a(String event, boolean value) {
	}

	/** Sends what is kept; the stand-in has nothing to send. */
	public void b() {
	}
}
