/*
 * Turns system broadcasts into app events on the shared bus. Screen off, screen on and user
 * present become ScreenBus actions 4, 2 and 0. Wi-Fi connects and disconnects become ContextBus
 * events, chosen by matching the current SSID against the saved home and work sets. Boot starts
 * whichever lock screen service the legacy_service resource selects. Screen on may also show a
 * stat toast at most once per day, and real package installs and removals are reported with a
 * timestamp.
 */
package com.obvolia.androscreen.echo;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Time;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ContextBus;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.obvolia.androscreen.echo.utils.AdsUtil;
import com.obvolia.androscreen.echo.utils.SystemUtil;
import com.microsoft.android.sdk.c.EventLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LockScreenReceiver extends BroadcastReceiver {

	/**
	 * Scans every running service and compares fully qualified class names. Passing
	 * Integer.MAX_VALUE means no running service is cut off by the limit. Returns false when none
	 * match.
	 */
	private boolean isServiceRunning(Context c, Class serviceclass) {
		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceclass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			// LockScreenService reacts to action 4 by unregistering its remote controller and
			// clearing the flag set in onNotificationPosted.
			BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_TRANSITION_SHOULD_SHOW));
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_UPDATE));

			Context appContext = context.getApplicationContext();
			// The cast requires App to be the application class; any other application context
			// throws ClassCastException here.
			Config config = ((App) appContext).getConfig();

			if (!config.shouldLockScreenActivate()) {
				Time t = new Time();
				t.setToNow();
				// The current local time, converted to epoch milliseconds, is compared against the
				// stored last-shown time.
				long time = t.toMillis(false);

				long lastShown = config.getLastStatShown();

				// show a stat at most once a day
				if (time - lastShown >= AlarmManager.INTERVAL_DAY) {
					// Notification stats need the static hasPermission flag. With it, a coin flip
					// picks notification or phone stats; without it, phone stats are always shown.
					if (LockScreenServiceLegacy.hasPermission && Math.random() < 0.5) {
						NotificationStat.showToast(context);
					} else {
						PhoneStat.showToast(context);
					}

					// Stored only when a toast was shown, so the next day-long window starts from
					// this moment.
					config.setLastStatShown(time);
				}

				// Tracked on every screen on that takes this branch, whether or not a toast
				// appeared.
				App.get().FBTrackWithData("stat_shown", "screen_off");

			} else {
				App.get().FBTrackWithData("stat_shown", "screen_on");
			}

		} else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			SimpleLogger.log("reboot");

			// The boolean resource picks the service class. The running check skips startService
			// when that service is already up, so it gets no extra start command.
			if (!context.getResources().getBoolean(R.bool.legacy_service)) {
				if (!isServiceRunning(context, LockScreenService.class)) {
					Intent serviceIntent = new Intent(context, LockScreenService.class);
					context.startService(serviceIntent);
				}
			} else {
				if (!isServiceRunning(context, LockScreenServiceLegacy.class)) {
					Intent serviceIntent = new Intent(context, LockScreenServiceLegacy.class);
					context.startService(serviceIntent);
				}
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// A missing extra defaults to false, so the broadcast is then treated as a connect.
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			String ssid = wifiManager.getConnectionInfo().getSSID();

			if (!noConnectivity) {
				// Only Wi-Fi changes are handled; other network types fall through without posting
				// anything.
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					SimpleLogger.log("connected %s", ssid);

					Context appContext = context.getApplicationContext();
					Config config = ((App) appContext).getConfig();

					Set<String> homeWifi = config.getHomeWifi();
					Set<String> workWifi = config.getWorkWifi();
					// Home is tested first, so an SSID saved in both sets posts ContextBus(0). A
					// null set is simply skipped.
					if (homeWifi != null && homeWifi.contains(ssid)) {
						BusProvider.getInstance().post(new ContextBus(ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERHOME));
					} else if (workWifi != null && workWifi.contains(ssid)) {
						BusProvider.getInstance().post(new ContextBus(ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERWORK));
					}
				}
			} else {
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					SimpleLogger.log("disconnected");
					// Any Wi-Fi loss posts ContextBus(2), whichever network was dropped.
					BusProvider.getInstance().post(new ContextBus(ContextBus.NOTIFICATION_SHOULD_TRIGGER_GOTOUT));
				}
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
			// Action 0 makes LockScreenService hide music controls and unregister its controller.
			// It is posted only when the keyguard is secure on API 21 or above.
			if (LockScreenServiceLegacy.isKeyGuardSecure() && SystemUtil.isAPI21OrAbove()) {
				BusProvider.getInstance().post(new ScreenBus(ScreenBus.SCREEN_LOCK_SHOULD_HIDE));
			}
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			Time t = new Time();
			t.setToNow();
			long time = t.toMillis(false);

			// EXTRA_REPLACING is true for updates. Those are skipped, so only fresh installs are
			// reported.
			boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			if (!isReplacing) {
				Map<String, Object> options = new HashMap<String, Object>();
				// For a package: data URI, the scheme-specific part is the package name.
				options.put("AppInfo.PackageId", intent.getData().getSchemeSpecificPart());
				options.put("AppInfo.TimeInstalled", time);
				options.put("Bram.Request.Computed.app_vector_installed", AdsUtil.getAppVectorEncodedBase64(context, 0));
				EventLogger.getInstance().logEvent("app_installed", options);
				AdsUtil.invalidateInstalledApps();
			}
		} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
			Time t = new Time();
			t.setToNow();
			long time = t.toMillis(false);

			boolean isReplacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
			// Same rule as installs: removals that are part of an update are not reported.
			if (!isReplacing) {
				Map<String, Object> options = new HashMap<String, Object>();
				options.put("AppInfo.PackageId", intent.getData().getSchemeSpecificPart());
				options.put("AppInfo.TimeUninstalled", time);
				options.put("Bram.Request.Computed.app_vector_installed", AdsUtil.getAppVectorEncodedBase64(context, 0));
				EventLogger.getInstance().logEvent("app_uninstalled", options);
				AdsUtil.invalidateInstalledApps();
			}
		}
	}

}
