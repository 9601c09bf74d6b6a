/*
 * Application subclass that, on creation, publishes itself in a static field and builds the one
 * Config, the ActiveAndroid database, billing with its Checkout, the event logger, ad mediation
 * and the fingerprint manager. Other code reaches the Config through get().getConfig() or through
 * getSystemService with the Config class name, and sends analytics through the FBTrack helpers.
 */
package com.obvolia.androscreen.echo;

import android.app.Application;
import android.os.Bundle;

import com.activeandroid.ActiveAndroid;
import com.facebook.appevents.AppEventsLogger;
import com.obvolia.androscreen.echo.admediator.AdMediationService;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.obvolia.androscreen.echo.security.FingerprintUnlockManager;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;

/**
 * The application: holds the one Config and starts the database, the ad mediation, the
 * fingerprint manager, billing and the event logger.
 */
public class App extends Application {
	private static App instance;
	private Config config;
	private Billing billing;
	private Checkout checkout;
	private AppEventsLogger logger;

	public static App get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the initializers below, so any of them that calls App.get() finds this app;
		// before onCreate runs, get() returns null.
		instance = this;
		config = new Config(this);
		ActiveAndroid.initialize(this);
		billing = new Billing(this);
		checkout = Checkout.forApplication(billing);
		logger = AppEventsLogger.newLogger(this);
		AdMediationService.initialize(this);
		FingerprintUnlockManager.initialize();
	}

	public Config getConfig() {
		return config;
	}

	@Override
	public Object getSystemService(String name) {
		// Lets code holding only a Context ask for the Config by its class name; every other name
		// goes to the platform.
		if (Config.class.getName().equals(name)) return config;
		return super.getSystemService(name);
	}

	public Checkout getCheckout() {
		return checkout;
	}

	public void billingConnect() {
		billing.connect();
	}

	public void billingDisconnect() {
		billing.disconnect();
	}

	/** An unlock starts a screen-on session in the phone stats. */
	public void trackUsage() {
		PhoneStat.countOn();
	}

	public void FBTrack(String eventName, Bundle params) {
		logger.logEvent(eventName, params);
	}

	public void FBTrack(String eventName, boolean value) {
		Bundle params = new Bundle();
		params.putBoolean("value", value);
		logger.logEvent(eventName, params);
	}

	public void FBTrackWithData(String eventName, String value) {
		Bundle params = new Bundle();
		params.putString("value", value);
		logger.logEvent(eventName, params);
	}
}
