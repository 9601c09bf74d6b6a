/*
 * Stores notification entries and hourly statistics through LockScreenServiceLegacy, then reads
 * them back with ActiveAndroid queries and the stats analyses. The tests pin the clock to NOW and
 * the default time zone to UTC, so hour keys and labels such as "2pm" are fixed. One test snoozes
 * an entry over the bus, finds its alarm, moves the clock to the trigger time and fires it.
 * Another saves NotificationStat and PhoneStat rows directly and checks the totals, busiest and
 * quietest hours, and averages.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.notification;
import static com.obvolia.androscreen.echo.TestSupport.resetClassifier;
import static com.obvolia.androscreen.echo.TestSupport.statusBarNotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.format.Time;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.NotificationBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.db.PhoneStat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.TimeZone;

/** Entries and stats stored and read back. */
@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {
	/** 2024-03-09 16:00 UTC; the app's Time values follow this clock, in UTC here. */
	private static final long NOW = 1710000000000L;
	/**
	 * One hour in milliseconds, 3,600,000.
	 */
	private static final long HOUR = 3600L * 1000;

	private final Context context = RuntimeEnvironment.getApplication();
	private ServiceController<LockScreenServiceLegacy> controller;
	private LockScreenServiceLegacy service;
	/**
	 * This holds the default zone from before setUp switches to UTC, so that tearDown can restore
	 * it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		// In UTC, NOW is 16:00, so NOW - 2 × HOUR falls in the 14:00 hour and is labelled "2pm".
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		resetClassifier();
		SystemClock.setCurrentTimeMillis(NOW);
		LockScreenServiceLegacy.hasPermission = true;
	}

	@After
	public void tearDown() throws Exception {
		destroyService(controller);
		TimeZone.setDefault(zone);
	}

	@Test
	public void repostsAreStoredOnceUnlessTheyAlertAndEveryStoredOneIsCountedInItsHour() {
		startService();
		service.onNotificationPosted(sbn(1, "Build", "Build passed", false, NOW - 2 * HOUR));
		// A silent repost of id 1 adds no row, but the next repost alerts and is stored again.
		service.onNotificationPosted(sbn(1, "Build", "Build passed", false, NOW - 2 * HOUR));
		service.onNotificationPosted(sbn(1, "Build", "Build passed", true, NOW - 2 * HOUR));
		service.onNotificationPosted(sbn(2, "Build", "Build failed", false, NOW - 2 * HOUR + 60000));
		service.onNotificationPosted(sbn(3, "Deploy", "Deploy done", false, NOW - 60000));

		// Four rows: id 1 once silent and once with sound, plus ids 2 and 3.
		assertEquals(4, new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.ci").execute().size());
		List<NotificationStat> stats = new Select().from(NotificationStat.class).where("packageID = ?", "com.example.ci")
				.execute();
		// Two stat rows: the 14:00 hour counts id 1 twice and id 2 at 14:01 (total 3), and the
		// 15:00 hour counts id 3 at 15:59.
		assertEquals(2, stats.size());
		NotificationStat twoHoursAgo = new Select().from(NotificationStat.class)
				.where("timeHour = ? AND packageID = ?", NOW - 2 * HOUR, "com.example.ci").executeSingle();
		assertEquals(3, twoHoursAgo.total);
		NotificationStat.NotificationStatResult week = NotificationStat.analyse();
		assertEquals("com.example.ci", week.apps.get(0).getKey());
		// The weekly analysis ranks com.example.ci first with its 3 + 1 = 4 counted notifications.
		assertEquals(4, (int) week.apps.get(0).getValue());
		assertEquals("2pm", week.maxHour);
	}

	@Test
	public void snoozedEntryLeavesTheListAndComesBackWhenItsAlarmFires() {
		startService();
		service.onNotificationPosted(sbn(1, "Invoice", "Pay by Friday", true, NOW - 60000));
		NotificationEntry entry = new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.ci").executeSingle();

		// The list's "in an hour" reminder.
		entry.setBounceType(NotificationEntry.STATUS_TO_BOUNCE_HOUR);
		// The bus event handles the snooze; -1 is passed as the third argument.
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_BOUNCE, entry, -1));

		NotificationEntry stored = new Select().from(NotificationEntry.class).where("Id = ?", entry.getId()).executeSingle();
		assertEquals(NotificationEntry.STATUS_TO_BOUNCE_HOUR, stored.status);
		assertTrue(stored.important);
		assertTrue(stored.classified);
		// The snoozed entry is found by getBounceEntries but not by getTimeBounceEntries.
		assertEquals(1, NotificationEntry.getBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_HOUR).size());
		assertEquals(0, NotificationEntry.getTimeBounceEntries(NotificationEntry.STATUS_TO_BOUNCE_HOUR).size());
		for (NotificationEntryGroup group : NotificationEntry.getAllEntries(context)) {
			assertTrue(!group.contains(entry));
		}

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			// The snooze alarm is picked out by its intent action among all scheduled alarms.
			if ("com.obvolia.androscreen.echo.alarm".equals(shadowOf(a.operation).getSavedIntent().getAction())) alarm = a;
		}
		// The clock moves to the trigger time before the alarm fires.
		SystemClock.setCurrentTimeMillis(alarm.triggerAtTime);
		alarms.fireAlarm(alarm);
		// Running the main looper lets the work queued by the fired alarm finish before the row is
		// read.
		ShadowLooper.idleMainLooper();

		stored = new Select().from(NotificationEntry.class).where("Id = ?", entry.getId()).executeSingle();
		assertEquals(NotificationEntry.STATUS_SHOWN_DEFAULT, stored.status);
		NotificationEntry shown = null;
		for (NotificationEntryGroup group : service.screenOverlay.adapter.getAllNotifications()) {
			if (group.contains(entry)) shown = group.getItem(group.getEntries().indexOf(entry));
		}
		assertEquals("Reminder", shown.title);
		// The returning entry is titled "Reminder" and its content joins the old title and text
		// with ": ".
		assertEquals("Invoice: Pay by Friday", shown.content);
	}

	@Test
	public void statsScreenAnalysesReadTheHourlyRowsInTimeOrder() {
		// Notifications: 100 at 03:00 yesterday, stored before 30 at 01:00 and 40 at 02:00 the day before.
		stat(NOW - 37 * HOUR, "com.example.b", 100);
		// NOW - 37 h is 03:00 the day before and NOW - 63 h is 01:00 two days back. The totals 100
		// + 30 + 40 = 170 give 3am as the busiest hour and 1am as the quietest. Spread over two
		// days, they give a daily average of 85.
		stat(NOW - 63 * HOUR, "com.example.a", 30);
		stat(NOW - 62 * HOUR, "com.example.a", 40);
		NotificationStat.NotificationStatResult week = NotificationStat.analyse();
		assertEquals(170, week.total);
		assertEquals("3am", week.maxHour);
		assertEquals("1am", week.minHour);
		assertEquals(85f, NotificationStat.avgDailyCount(), 0.001f);
		assertEquals(30f, NotificationStat.hourByHourCount().get(1), 0.001f);
		// Two apps in one hour make one hour of the hourly average.
		stat(NOW - 63 * HOUR, "com.example.c", 20);
		assertEquals(190f / 3, NotificationStat.avgHourlyCount(), 0.001f);

		// Unlocks: 2 at 09:00 and 1 at 11:00 today, stored before 3 at 08:00 yesterday.
		phone(NOW - 7 * HOUR, 2);
		phone(NOW - 5 * HOUR, 1);
		phone(NOW - 32 * HOUR, 3);
		PhoneStat.PhoneStatResult phone = PhoneStat.analyse();
		assertEquals("9am", phone.firstUse);
		assertEquals("8am", phone.busiestHour);
		assertEquals("3", phone.todayCount);
		assertEquals(3f, PhoneStat.avgDailyCount(), 0.001f);
	}

	private void startService() {
		controller = Robolectric.buildService(LockScreenServiceLegacy.class);
		service = controller.create().get();
	}

	private static void stat(long hour, String pkg, int total) {
		NotificationStat stat = new NotificationStat();
		stat.timeHour = time(hour);
		stat.packageID = pkg;
		stat.total = total;
		stat.save();
	}

	private static void phone(long hour, int total) {
		PhoneStat stat = new PhoneStat();
		stat.timeHour = time(hour);
		stat.total = total;
		stat.save();
	}

	/**
	 * Time.set works in the default zone, which is UTC during these tests.
	 */
	private static Time time(long millis) {
		Time t = new Time();
		t.set(millis);
		return t;
	}

	private StatusBarNotification sbn(int id, String title, String text, boolean sound, long when) {
		Notification n = notification(title, text).setWhen(when).build();
		// DEFAULT_SOUND makes the notification alert, so a repost of the same id is stored again.
		if (sound) n.defaults |= Notification.DEFAULT_SOUND;
		return statusBarNotification("com.example.ci", id, null, n, when);
	}
}
