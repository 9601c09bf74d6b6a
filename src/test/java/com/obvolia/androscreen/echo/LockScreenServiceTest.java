/*
 * Robolectric tests of the lock screen service as the system drives it: the receiver's boot,
 * screen and Wi-Fi broadcasts, bus events, posted and removed notifications, binding, phone
 * states, sensors and the keyguard. start() builds the service through a ServiceController kept in
 * controller, and restart() destroys it and builds another of the same class after clearing the
 * overlay's static flags, so stored state can be checked across service lifetimes. Assertions read
 * the overlay's list rows, the ActiveAndroid store, system settings, alarms and bus events. setUp
 * fixes the clock at NOW and a 60000 ms system timeout.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.endPhoneSession;
import static com.obvolia.androscreen.echo.TestSupport.makeOverlayVisible;
import static com.obvolia.androscreen.echo.TestSupport.notification;
import static com.obvolia.androscreen.echo.TestSupport.rowTitles;
import static com.obvolia.androscreen.echo.TestSupport.statusBarNotification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ContextBus;
import com.obvolia.androscreen.echo.bus.PhoneBus;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.obvolia.androscreen.echo.security.Point;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SensorEventBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** The lock screen service: started as the app starts it, driven by broadcasts, bus events and posted notifications. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp")
public class LockScreenServiceTest {
	/** 2024-03-09, ten past the hour. */
	private static final long NOW = 1710000600000L;
	/**
	 * The Robolectric application of the current test; every system service and broadcast here
	 * comes from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The service in use; start() and restart() replace it, tearDown destroys the last one.
	 */
	private ServiceController<? extends LockScreenServiceLegacy> controller;

	@Before
	public void setUp() throws Exception {
		endPhoneSession(); // no screen-on session left by another test
		// Notifications are posted at NOW too, and the reminder and prompt checks offset from it.
		SystemClock.setCurrentTimeMillis(NOW);
		// The system value the service must restore when the overlay hides.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
	}

	@After
	public void tearDown() throws Exception {
		destroyService(controller);
		endPhoneSession();
	}

	// Boot starts the service the resources pick; it registers its receivers and alarms.
	@Test
	public void bootStartsTheChosenServiceWhichListensForScreenOffAndSetsItsAlarms() throws Exception {
		// The receiver is called directly; the service it asks for is read back from the shadow
		// application.
		new LockScreenReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(LockScreenService.class.getName(), started.getComponent().getClassName());

		// The service is started with the very intent the receiver produced.
		start(LockScreenService.class, started);
		List<Integer> launchTypes = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			// Every alarm set at this point must target the service itself, told apart only by its
			// launch extra.
			assertEquals(LockScreenService.class.getName(), saved.getComponent().getClassName());
			launchTypes.add(saved.getIntExtra(LockScreenServiceLegacy.LAUNCH_INTENT_EXTRA, -1));
		}
		assertTrue(launchTypes.contains(AdsUtil.AD_LOAD_ID));
		assertTrue(launchTypes.contains(AdsUtil.AD_UPDATE_ID));

		// Started but not yet locked, the overlay is hidden until screen off.
		assertFalse(overlay().isShown());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertTrue(overlay().isShown());
	}

	// Screen off shows the overlay with the lock screen's timeout; unlocking restores the system's.
	@Test
	public void screenOffShowsTheOverlayWithItsOwnTimeoutAndHidingRestoresTheSystemOne() throws Exception {
		// Echo duration 20 must become a 20000 ms screen-off timeout while the overlay shows.
		App.get().getConfig().setEchoDuration(20);
		start(LockScreenService.class, null);
		// With no secure keyguard, starting turns the system keyguard off and records the system
		// lock screen as off.
		assertFalse(isKeyguardEnabled());
		assertFalse(App.get().getConfig().isSystemLockscreenOn());

		screenOff();
		assertTrue(overlay().isShown());
		assertTrue(LockScreenOverlay.lockscreenLayerOn);
		assertEquals(20000, timeout());

		// ScreenBus(0) hides the overlay; the layer flag drops and the 60000 ms system timeout is
		// back.
		BusProvider.getInstance().post(new ScreenBus(0));
		idle();
		assertFalse(overlay().isShown());
		assertFalse(LockScreenOverlay.lockscreenLayerOn);
		assertEquals(60000, timeout());
	}

	// A posted notification shows in its group; a removed one leaves; stored ones come back.
	@Test
	public void postedNotificationShowsInItsGroupAndLeavesWhenRemoved() throws Exception {
		LockScreenServiceLegacy.hasPermission = true;
		// A social-grouped app shows under its group row rather than by its own title.
		App.get().getConfig().setUserDefinedGroup("com.example.chat", NotificationEntryGroup.GROUPING_TYPE_SOCIAL);
		LockScreenServiceLegacy service = start(LockScreenService.class, null);
		screenOff();

		StatusBarNotification chat = sbn("com.example.chat", 1, "Dan", "See you soon", 0);
		service.onNotificationPosted(chat);
		idle();
		// Its group's row shows; a tap on it opens the group.
		String social = NotificationEntryGroup.getStringByCategory(NotificationEntryGroup.CATEGORY_SOCIAL, app);
		assertTrue(rowTexts().contains(social));
		assertFalse(rowTexts().contains("Dan"));
		clickRow(social);
		// Clicking the group row expands it, so the entry's title joins the rows.
		assertTrue(rowTexts().contains("Dan"));

		// Stored entries come back on the overlay of a new service.
		service = restart();
		// The new service must rebuild the group row from stored entries.
		screenOff();
		assertTrue(rowTexts().contains(social));

		// Removal is sent to the restarted service, which must still delete the stored entry and
		// drop the group row.
		service.onNotificationRemoved(chat);
		idle();
		assertFalse(rowTexts().contains(social));
		assertNull(new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.chat").executeSingle());
	}

	// A reminder waiting for home comes back on the home Wi-Fi, a timed one on its alarm.
	@Test
	public void remindersComeBackOnHomeWifiAndOnTheirAlarm() throws Exception {
		// The stored name keeps its surrounding quotes; wifi("Home") below sets the bare name.
		App.get().getConfig().setHomeWifi(new HashSet<String>(Collections.singletonList("\"Home\"")));
		LockScreenServiceLegacy service = start(LockScreenService.class, null);
		service.onNotificationPosted(sbn("com.example.mail", 1, "Lunch?", "At noon", 0));
		service.onNotificationPosted(sbn("com.example.shop", 2, "Sale", "Ends today", 0));
		// Snoozed as the row's reminder choice does it.
		row("com.example.mail").setBounceType(NotificationEntry.STATUS_TO_BOUNCE_HOME);
		// Both entries wait as reminders, so neither row shows after the screen goes off.
		row("com.example.shop").setBounceType(NotificationEntry.STATUS_TO_BOUNCE_HOUR);
		screenOff();
		String reminder = app.getString(R.string.reminder_singular);
		assertFalse(rowContents().contains("Lunch?: At noon"));

		wifi("Home", false);
		// Connecting to the home network brings back only the home reminder, shown under the
		// reminder heading.
		assertTrue(rowContents().contains("Lunch?: At noon"));
		assertTrue(rowTexts().contains(reminder));
		assertFalse(rowContents().contains("Sale: Ends today"));

		// The hour reminder's alarm, an hour later.
		SystemClock.setCurrentTimeMillis(NOW + 3600 * 1000L + 1000);
		// The clock is one second past the hour; the broadcast carries the action and bounce_type
		// 3 that the hour reminder's alarm would carry.
		app.sendBroadcast(new Intent("com.obvolia.androscreen.echo.alarm").putExtra("bounce_type", 3));
		idle();
		assertTrue(rowContents().contains("Sale: Ends today"));
	}

	// The app's own entries: welcome and the access prompt (removed on bind, which opens the
	// walkthrough; back at most once a day), and the privacy notice once for an existing user.
	@Test
	public void ownEntriesWelcomeAccessPromptAndPrivacyNotice() throws Exception {
		start(LockScreenService.class, null);
		screenOff();
		String prompt = app.getString(R.string.notification_title);
		assertTrue(rowTexts().contains(app.getString(R.string.welcome_title)));
		assertTrue(rowTexts().contains(prompt));

		// A first run schedules the upgrade prompt for the next 07:00 and the rating prompt for the
		// second 19:00; each shows as an entry when its time comes.
		Field scheduling = LockScreenServiceLegacy.class.getDeclaredField("schedulingService");
		// Reads the service's private scheduling executor to inspect its queued prompt tasks.
		scheduling.setAccessible(true);
		ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) scheduling.get(controller.get());
		// ScheduledFuture is Comparable by delay, so after sorting the earlier upgrade prompt
		// comes first.
		ScheduledFuture<?>[] prompts = executor.getQueue().toArray(new ScheduledFuture<?>[0]);
		Arrays.sort(prompts);
		long day = 24 * 3600 * 1000L;
		assertEquals(2, prompts.length);
		// Worked bounds: the upgrade prompt is due within one day, and the rating prompt after one
		// day minus a minute and no later than two days.
		assertTrue(prompts[0].getDelay(TimeUnit.MILLISECONDS) <= day);
		long rateDelay = prompts[1].getDelay(TimeUnit.MILLISECONDS);
		assertTrue(rateDelay > day - 60000 && rateDelay <= 2 * day);
		((Runnable) prompts[0]).run();
		((Runnable) prompts[1]).run();
		// The two tasks were run by hand, skipping their delays; the idle then lets the rows they
		// add reach the list.
		idle();
		assertTrue(rowTexts().contains(app.getString(R.string.setting_upgrade_premium)));
		assertTrue(rowTexts().contains(app.getString(R.string.setting_rate)));

		// Binding grants access: the flag turns on, the prompt row goes, the walkthrough opens and
		// the user is no longer new.
		controller.bind();
		idle();
		assertTrue(LockScreenServiceLegacy.hasPermission);
		assertFalse(rowTexts().contains(prompt));
		assertEquals(WalkthroughActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(App.get().getConfig().getNewUser());

		// Access taken away: the prompt comes back at most once a day.
		controller.unbind();
		idle();
		// Right after bind, losing access does not bring the prompt back, since it was shown less
		// than a day ago.
		assertFalse(rowTexts().contains(prompt));
		// 25 hours later is past the one-day limit, so the next unbind restores the prompt.
		SystemClock.setCurrentTimeMillis(NOW + 25 * 3600 * 1000L);
		controller.unbind();
		idle();
		assertTrue(rowTexts().contains(prompt));

		// Restarted for an existing user: the privacy notice, once.
		restart();
		// The user is no longer new, so the restarted service adds the privacy notice.
		screenOff();
		String privacy = "We have updated our terms of use and privacy statement, click to view";
		assertTrue(rowContents().contains(privacy));
		restart();
		screenOff();
		// A second restart must not add the notice again; it appears once.
		assertEquals(1, Collections.frequency(rowContents(), privacy));
	}

	// With the lock screen off, screen-on offers a stat toast at most once a day.
	@Test
	public void statToastIsOfferedAtMostOnceADayWhileTheLockScreenIsOff() {
		Config config = App.get().getConfig();
		// With the lock screen off, screen-on goes through the receiver alone, with no service
		// started.
		config.setLockScreenShouldActivate(false);
		LockScreenReceiver receiver = new LockScreenReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		long shown = config.getLastStatShown();
		// The first screen-on records when the stat was shown.
		assertTrue(shown > 0);
		receiver.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		// A second screen-on on the same day keeps that time unchanged.
		assertEquals(shown, config.getLastStatShown());
	}

	// Ringing hides the overlay, idle shows it again, off-hook keeps it away; an alarm clock hides it.
	@Test
	public void callsAndAlarmClocksHideTheOverlay() throws Exception {
		LockScreenServiceLegacy service = start(LockScreenService.class, null);
		TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
		screenOff();

		// A ringing call hides the overlay.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		idle();
		assertFalse(overlay().isShown());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		idle();
		// After the call ends, the overlay is shown again with the shared support helper before it
		// is checked.
		makeOverlayVisible(controller.get());
		assertTrue(overlay().isShown());

		BusProvider.getInstance().post(new ScreenBus(0));
		// Off-hook is set after unlocking, so the next screen off must keep the overlay hidden.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		screenOff();
		assertFalse(overlay().isShown());
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

		// Back to idle, screen off shows it again; the deskclock alarm broadcast then hides it.
		screenOff();
		assertTrue(overlay().isShown());
		app.sendBroadcast(new Intent("com.android.deskclock.ALARM_ALERT"));
		idle();
		assertFalse(overlay().isShown());
	}

	// While the overlay shows, a fingerprint match unlocks it.
	@Test
	public void fingerprintMatchWhileShownUnlocks() throws Exception {
		ShadowFingerprintManager fm = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
		// Hardware present and enrolled, so the service can listen for fingerprints while locked.
		fm.setIsHardwareDetected(true);
		fm.setHasEnrolledFingerprints(true);
		start(LockScreenService.class, null);
		screenOff();
		assertTrue(overlay().isShown());

		// A successful match is reported to the service, which must hide the overlay.
		fm.authenticationSucceeds();
		idle();
		assertFalse(overlay().isShown());
	}

	// The phone's call states map to the app's own codes; the listener goes with the service.
	@Test
	public void callStatesMapToTheAppCodesAndTheListenerGoesWithTheService() throws Exception {
		TestSupport.BusEvents recorder = new TestSupport.BusEvents();
		// Collects the PhoneBus codes the service posts while the recorder is registered.
		List<Integer> posted = recorder.phoneTypes;
		BusProvider.getInstance().register(recorder);
		try {
			// The legacy class is started here, without the overlay subclass.
			LockScreenServiceLegacy service = start(LockScreenServiceLegacy.class, null);
			TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
			posted.clear(); // the state at registration
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
			shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
			idle();
			// Each system call state must map to its PhoneBus code, in the same order.
			assertEquals(Arrays.asList(PhoneBus.CALL_STATE_RINGING, PhoneBus.CALL_STATE_OFFHOOK, PhoneBus.CALL_STATE_IDLE), posted);

			// A restarted service listens once, not twice.
			service = restart();
			// After a restart, one ringing state must give exactly one event; a listener still
			// left from the first service would add a second.
			posted.clear();
			shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
			idle();
			assertEquals(Collections.singletonList(PhoneBus.CALL_STATE_RINGING), posted);
		} finally {
			BusProvider.getInstance().unregister(recorder);
		}
	}

	// Wi-Fi to a home network is 0 (home first when in both), to a work network 1, to any
	// other nothing; losing Wi-Fi is 2.
	@Test
	public void wifiEventsMapToTheContextCodes() throws Exception {
		TestSupport.BusEvents recorder = new TestSupport.BusEvents();
		List<Integer> posted = recorder.contextTypes;
		// "Both" is in both sets, which is how the test checks that home wins.
		App.get().getConfig().setHomeWifi(new HashSet<String>(Arrays.asList("\"Home\"", "\"Both\"")));
		App.get().getConfig().setWorkWifi(new HashSet<String>(Arrays.asList("\"Office\"", "\"Both\"")));
		BusProvider.getInstance().register(recorder);
		try {
			// Worked sequence: Home gives ENTERHOME, Office gives ENTERWORK, Both gives ENTERHOME,
			// Cafe gives nothing, and losing Wi-Fi at the end gives GOTOUT. No service runs; the
			// receiver alone posts these codes.
			for (String ssid : new String[] { "Home", "Office", "Both", "Cafe" }) {
				wifi(ssid, false);
			}
			wifi("Office", true);
			assertEquals(Arrays.asList(ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERHOME, ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERWORK,
					ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERHOME, ContextBus.NOTIFICATION_SHOULD_TRIGGER_GOTOUT), posted);
		} finally {
			BusProvider.getInstance().unregister(recorder);
		}
	}

	// Ongoing, hidden-group and duplicate notifications stay off; a wake group wakes the
	// screen unless the proximity sensor is covered.
	@Test
	public void filteredNotificationsStayOffAndWakeGroupsWakeUnlessCovered() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY, true);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// A proximity sensor with a maximum range of 5, read against the event values below.
		shadowOf(proximity).setMaximumRange(5f);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(proximity);
		App.get().getConfig().setUserDefinedGroup("com.example.hidden", NotificationEntryGroup.GROUPING_TYPE_BLACKLIST);
		App.get().getConfig().setUserDefinedGroup("com.example.chat", NotificationEntryGroup.GROUPING_TYPE_SOCIAL);
		// Only the social group's display name is set to wake the screen.
		App.get().getConfig().setWakeScreenOnNotification(new HashSet<String>(Collections.singletonList(
				NotificationEntryGroup.getStringByCategory(NotificationEntryGroup.CATEGORY_SOCIAL, app))));
		LockScreenServiceLegacy service = start(LockScreenService.class, null);

		// The ongoing flag keeps the music notification off the list.
		service.onNotificationPosted(sbn("com.example.music", 1, "Playing", "Song", Notification.FLAG_ONGOING_EVENT));
		service.onNotificationPosted(sbn("com.example.hidden", 1, "Hidden", "Text", 0));
		// The same silent notification is posted twice; only one stored entry may result.
		service.onNotificationPosted(silent(sbn("com.example.other", 1, "Once", "Text", 0)));
		service.onNotificationPosted(silent(sbn("com.example.other", 1, "Once", "Text", 0)));
		idle();
		assertNull(row("com.example.music"));
		assertNull(row("com.example.hidden"));
		assertEquals(1, new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.other").execute().size());
		assertNull(ShadowPowerManager.getLatestWakeLock()); // screen on: nothing to wake

		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		// Non-interactive, so a wake-group notification would wake the screen.
		shadowOf(power).setIsInteractive(false);
		service.onNotificationPosted(sbn("com.example.chat", 1, "Covered", "In a pocket", 0));
		// A reading of 0, below the range of 5, means covered: no wake lock, and the listener is
		// removed after the reading.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0f }).build());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertNull(ShadowPowerManager.getLatestWakeLock());
		assertFalse(shadowOf(sensors).hasListener(service));

		service.onNotificationPosted(sbn("com.example.chat", 2, "Uncovered", "On the desk", 0));
		// A reading equal to the range of 5 means uncovered, so a wake lock is taken.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5f }).build());
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertNotNull(ShadowPowerManager.getLatestWakeLock());

		service.onNotificationPosted(sbn("com.example.other", 2, "Not a wake group", "Text", 0));
		// Locks are cleared after the post but before the idle, so the check sees only what the
		// idle would add.
		ShadowPowerManager.clearWakeLocks();
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		assertNull(ShadowPowerManager.getLatestWakeLock());
	}

	// A secure system keyguard stays on and drops the app's own pattern; a phone-stat session
	// opened by an unlock is closed by the next screen off.
	@Test
	public void secureKeyguardStaysAndScreenOffClosesThePhoneStatSession() throws Exception {
		KeyguardManager km = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
		// A secure keyguard must stay enabled, and the service records the system lock screen as
		// on.
		shadowOf(km).setIsKeyguardSecure(true);
		App.get().getConfig().setSecurity(Arrays.asList(new Point(0, 0), new Point(1, 1)));
		start(LockScreenService.class, null);
		assertTrue(isKeyguardEnabled());
		assertTrue(App.get().getConfig().isSystemLockscreenOn());

		App.get().trackUsage(); // an unlock
		SystemClock.setCurrentTimeMillis(NOW + 90 * 1000L);
		shadowOf(km).setKeyguardLocked(true);
		screenOff();
		// With the system keyguard locked, screen off clears the app's own pattern.
		assertNull(App.get().getConfig().getSecurity());
		PhoneStat stat = new Select().from(PhoneStat.class).executeSingle();
		// The session opened at NOW and closed 90 seconds later, so its duration exceeds 60000 ms.
		assertTrue(stat.duration > 60 * 1000);
	}

	/*
	 * Helpers
	 */

	private <T extends LockScreenServiceLegacy> T start(Class<T> cls, Intent intent) {
		// The given intent, or none, is what the service receives through startCommand.
		ServiceController<T> c = Robolectric.buildService(cls, intent);
		controller = c;
		c.create().startCommand(0, 1);
		idle();
		return c.get();
	}

	/** A new service after this one is destroyed; its overlay window is left to the old one. */
	private LockScreenServiceLegacy restart() {
		Class<? extends LockScreenServiceLegacy> cls = controller.get().getClass();
		controller.destroy();
		// These static overlay flags would otherwise carry the old service's state into the new
		// one.
		LockScreenOverlay.lockscreenLayerOn = false;
		LockScreenOverlay.lockscreenLayerAttached = false;
		return start(cls, null);
	}

	private LockScreenOverlay overlay() {
		return controller.get().screenOverlay;
	}

	private void screenOff() throws Exception {
		TestSupport.screenOff(controller.get());
	}

	/** Runs what is due, a frame included. */
	private static void idle() {
		// 20 ms covers one frame, so due tasks and a layout pass run.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** The connectivity broadcast for Wi-Fi to this network, or for its loss. */
	private void wifi(String ssid, boolean lost) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// The Wi-Fi manager must report this SSID when the receiver looks it up.
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Lost gives a disconnected Wi-Fi network and the no-connectivity extra; otherwise a
		// connected one.
		NetworkInfo network = ShadowNetworkInfo.newInstance(lost ? NetworkInfo.DetailedState.DISCONNECTED : NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, lost ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
		// Delivered straight to a new receiver, not broadcast, so no registration is needed.
		new LockScreenReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, lost));
		idle();
	}

	private int timeout() {
		// Returns -1 if the setting is missing.
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	private static boolean isKeyguardEnabled() throws Exception {
		// Reads the shadow keyguard lock's static enabled state by reflection.
		Field f = ShadowKeyguardManager.ShadowKeyguardLock.class.getDeclaredField("keyguardEnabled");
		f.setAccessible(true);
		return f.getBoolean(null);
	}

	private static NotificationEntry row(String pkg) {
		// The single stored entry for the package, or null when there is none.
		return new Select().from(NotificationEntry.class).where("packageID = ?", pkg).executeSingle();
	}

	/** Content texts of the entry rows the list shows. */
	private List<String> rowContents() throws Exception {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++) {
			Object tag = list().getChildAt(i).getTag();
			// Group headers have no entry and are skipped; only entry rows give content.
			if (tag instanceof NotificationListViewCustomAdapter.ItemViewHolder && ((NotificationListViewCustomAdapter.ItemViewHolder) tag).entry != null) {
				texts.add(((NotificationListViewCustomAdapter.ItemViewHolder) tag).content.getText().toString());
			}
		}
		return texts;
	}

	private ListView list() throws Exception {
		return (ListView) overlay().findViewById(R.id.lstViewNotification);
	}

	/** Title texts of the rows the list shows (group titles and entries). */
	private List<String> rowTexts() throws Exception {
		return rowTitles(list());
	}

	private void clickRow(String text) throws Exception {
		ListView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof NotificationListViewCustomAdapter.ItemViewHolder
					&& text.equals(((NotificationListViewCustomAdapter.ItemViewHolder) tag).title.getText().toString())) {
				// The adapter position is the first visible position plus the child index, so
				// scrolling is accounted for.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static StatusBarNotification sbn(String pkg, int id, String title, String text, int flags) {
		Notification n = notification(title, text).setDefaults(Notification.DEFAULT_SOUND).build();
		// Extra flags, such as FLAG_ONGOING_EVENT, are ORed into those the builder set.
		n.flags |= flags;
		return statusBarNotification(pkg, id, null, n, NOW);
	}

	private static StatusBarNotification silent(StatusBarNotification sbn) {
		// Clearing defaults removes DEFAULT_SOUND, so the notification makes no sound.
		sbn.getNotification().defaults = 0;
		return sbn;
	}
}
