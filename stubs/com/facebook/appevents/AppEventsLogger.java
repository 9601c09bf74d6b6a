// Stand-in for an analytics service's event logger: keeps and sends nothing.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	/** Marks the app as opened; the stand-in does nothing. */
	public static void activateApp(Context context, String applicationId) {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	/** The stand-in logs nothing. */
	public void logEvent(String eventName) {
	}

	/** The stand-in logs nothing. */
	public void logEvent(String eventName, Bundle parameters) {
	}
}
