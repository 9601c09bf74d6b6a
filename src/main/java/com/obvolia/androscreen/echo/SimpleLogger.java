/*
 * Static logging entry points whose bodies are empty, so each call returns without output.
 */
package com.obvolia.androscreen.echo;

public class SimpleLogger {
    private static final boolean DEBUG = false;

    public static void log() {
    }

    public static void log(String format) {
    }

	public static void log(String format, Object... args) {
    }

    public static void logAll() {
    }
}
