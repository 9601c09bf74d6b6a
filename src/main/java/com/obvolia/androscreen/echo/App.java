package com.obvolia.androscreen.echo;

import android.app.Application;
import android.os.Bundle;

/**
 * The application: holds the one Config and starts what the app's parts need.
 */
public class App extends Application {
	private static App instance;
	private Config config;

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		config = new Config(this);
	}

	public Config getConfig() {
		return config;
	}

	@Override
	public Object getSystemService(String name) {
		if (Config.class.getName().equals(name)) return config;
		return super.getSystemService(name);
	}

	public void FBTrack(String eventName, Bundle params) {
		SimpleLogger.log(eventName);
	}

	public void FBTrack(String eventName, boolean value) {
		SimpleLogger.log(eventName);
	}

	public void FBTrackWithData(String eventName, String value) {
		SimpleLogger.log(eventName, value);
	}
}
