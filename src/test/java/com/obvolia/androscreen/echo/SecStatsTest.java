/*
 * Drives the stats screen end to end under Robolectric. The helpers move the clock, record screen
 * sessions through PhoneStat and notifications through NotificationEntry and NotificationStat,
 * then open SettingsStatsActivity. Its rows and charts are read back through the list adapter. The
 * static notification-access flag, together with whether any notification has been counted, picks
 * which stats the screen builds, so each test sets it before opening and tearDown clears it. The
 * time at() sets just before each recording call decides the hour and day an event is counted
 * under, so the order of at() calls and recording calls is what places the events.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.db.PhoneStat;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The stats screen: notification stats with access, phone stats without, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class SecStatsTest {

	/**
	 * Expected x-axis labels of the hourly charts: 24 entries, one per hour, with index 0 labelled
	 * "Hour" where the value rows would say 12am, so a chart index equals the hour of day.
	 */
	private static final List<String> HOURS = Arrays.asList("Hour", "1am", "2am", "3am", "4am", "5am", "6am",
			"7am", "8am", "9am", "10am", "11am", "12pm", "1pm", "2pm", "3pm", "4pm", "5pm", "6pm", "7pm", "8pm",
			"9pm", "10pm", "11pm");

	/**
	 * Collects what the code under test posts on the bus; the tests read its screenActions list.
	 */
	@Rule
	public final TestSupport.BusEvents events = new TestSupport.BusEvents();

	@After
	public void tearDown() {
		// hasPermission is static, so it would carry into the next test if it were not reset here.
		LockScreenServiceLegacy.hasPermission = false;
	}

	@Test
	public void withAccessAndNotificationsTheNotificationStatsAreShown() {
		LockScreenServiceLegacy.hasPermission = true;
		// Turned off first so that the launch button's turning it back on can be seen at the end.
		App.get().getConfig().setLockScreenShouldActivate(false);
		at(0, 8, 0);
		// Access alone, with no notification counted yet, still shows the phone stats.
		ListView list = open().findViewById(R.id.statsListView);
		assertEquals("Phone wakeup today*", text(list, 0, R.id.primaryDataLabel));

		// Only the mail package gets a label; the chat package stays uninstalled and its row falls
		// back to the package name, even though both notifications carry the package as app name.
		install("com.example.mail", "Mail");
		// Day 0 adds 3 mail notifications at 9am, 1 opened; day 1 adds 1 at 9am and 6 at 2pm, 2 of
		// them opened.
		at(0, 9, 10);
		receive("com.example.mail", 3, 1);
		at(1, 9, 5);
		receive("com.example.mail", 1, 0);
		at(1, 14, 10);
		receive("com.example.mail", 2, 0);
		receive("com.example.chat", 4, 2);
		at(1, 14, 30);
		SettingsStatsActivity activity = open();
		list = activity.findViewById(R.id.statsListView);

		// Today's figures only: day 1 received 1 + 2 + 4 = 7 and opened 2; the one opened on day 0
		// is not counted.
		assertEquals("7", text(list, 0, R.id.primaryData));
		assertEquals("2", text(list, 0, R.id.secondaryData));
		assertEquals("Notifications received", text(list, 0, R.id.primaryDataLabel));
		// Over both days hour 14 has 6 notifications against 4 at hour 9.
		assertEquals("2pm", value(list, "Most notifications received"));
		// 10 notifications over 2 days give 5.
		assertEquals("5", value(list, "Avg # of notifications/day"));
		// 3 opened over the same 2 days is 1.5, which the screen shows as 2.
		assertEquals("2", value(list, "Avg # of notification opened"));
		// Shares of all 10 received: mail 6 (60%), chat 4 (40%).
		assertEquals("60%", value(list, "Mail"));
		assertEquals("40%", value(list, "com.example.chat"));
		// The two app rows, above the closing separator.
		for (int i = list.getCount() - 3; i < list.getCount() - 1; i++) {
			assertFalse("app rows do nothing when tapped", list.getAdapter().isEnabled(i));
			// Each app row has an icon, the uninstalled package's included.
			assertNotNull(((ImageView) row(list, i).findViewById(R.id.imgView)).getDrawable());
		}

		BarLineChartBase<?> perHour = chart(list, "Avg notifications received per hour");
		assertEquals(HOURS, perHour.getData().getXVals());
		// Hour 9 had 3 + 1 over two days, an average of 2; hour 14 had 6, an average of 3; hours
		// with none still have an entry at 0.
		assertEquals(2f, valueAt(perHour.getData(), 9), 0.001f);
		assertEquals(3f, valueAt(perHour.getData(), 14), 0.001f);
		assertEquals(0f, valueAt(perHour.getData(), 12), 0.001f);
		// Averages can be halves, so the left axis keeps the fraction.
		assertEquals("0.5", perHour.getAxisLeft().format(0.5f));

		Button launch = activity.findViewById(R.id.btn);
		assertEquals(activity.getString(R.string.launch_echo), launch.getText().toString());
		// The launch button turns the lock screen back on, posts a restart then a transition on
		// the bus in that order, opens the settings and finishes this screen.
		launch.performClick();
		assertTrue(App.get().getConfig().shouldLockScreenActivate());
		assertEquals(Arrays.asList(ScreenBus.SCREEN_LOCK_SHOULD_RESTART, ScreenBus.SCREEN_TRANSITION_SHOULD_SHOW), events.screenActions);
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutAccessThePhoneStatsAreShown() {
		// Day 0 has one 10-minute session at 8am; day 1 has five: 8:15 for 30 minutes, three in
		// hour 13 (15, 10 and 3 minutes) and 14:10 for 2.
		session(0, 8, 0, 10);
		session(1, 8, 15, 30);
		session(1, 13, 5, 15);
		session(1, 13, 40, 10);
		session(1, 13, 55, 3);
		session(1, 14, 10, 2);
		at(1, 14, 30);
		SettingsStatsActivity activity = open();
		ListView list = activity.findViewById(R.id.statsListView);

		// Today only: 5 unlocks and 30 + 15 + 10 + 3 + 2 = 60 minutes.
		assertEquals("5", text(list, 0, R.id.primaryData));
		assertEquals("60", text(list, 0, R.id.secondaryData));
		assertEquals("Phone wakeup today*", text(list, 0, R.id.primaryDataLabel));
		assertEquals("Minutes spent today", text(list, 0, R.id.secondaryDataLabel));
		// Day 1's first unlock is at 8:15, and hour 13 has the most unlocks, 3.
		assertEquals("8am", value(list, "First unlock"));
		assertEquals("1pm", value(list, "Busiest hour"));
		assertEquals("12 min", value(list, "Avg session time per unlock"));
		assertEquals("18 min", value(list, "Avg session time per hour"));

		BarLineChartBase<?> unlocks = chart(list, "Avg unlocks by hour");
		assertEquals(HOURS, unlocks.getData().getXVals());
		// Hour 8 has one unlock on each of the two days.
		assertEquals(1f, valueAt(unlocks.getData(), 8), 0.001f);
		assertEquals(3f, valueAt(unlocks.getData(), 13), 0.001f);
		assertEquals(1f, valueAt(unlocks.getData(), 14), 0.001f);

		// Minutes add up through the day until the current hour.
		BarLineChartBase<?> minutes = chart(list, "Total minutes spent for ");
		// Labels run from hour 0 to the current hour 14, so there are 15 of them.
		assertEquals(HOURS.subList(0, 15), minutes.getData().getXVals());
		List<Float> cumulative = new ArrayList<>();
		for (Entry e : minutes.getData().getDataSets().get(0).getEntries()) {
			cumulative.add(e.getVal());
		}
		// Only day 1 counts: 30 at hour 8 carries through to hour 12, hour 13 adds 15 + 10 + 3 for
		// 58 and hour 14 adds 2 for 60.
		assertEquals(Arrays.asList(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 30f, 30f, 30f, 30f, 30f, 58f, 60f), cumulative);
		// Large totals get a thousands separator.
		assertEquals("1,500", minutes.getAxisLeft().format(1500f));

		Button access = activity.findViewById(R.id.btn);
		assertEquals("Turn notifications on for more stats", access.getText().toString());
		// The first click starts the notification access settings and a toast names the box to
		// tick.
		access.performClick();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
				shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals("Select the checkbox for Echo Lockscreen", ShadowToast.getTextOfLatestToast());
		// With checking on, Robolectric makes startActivity throw for an intent no installed
		// activity resolves, so the second click reaches the screen's fallback toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		access.performClick();
		assertEquals(activity.getString(R.string.no_notification_setting), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theDayStartsAtTwelveAmAndNoonIsTwelvePm() {
		// Sessions of zero minutes at 12:10am, 12:05pm and 12:20pm on the same day.
		session(0, 0, 10, 0);
		session(0, 12, 5, 0);
		session(0, 12, 20, 0);
		at(0, 12, 30);
		ListView list = open().findViewById(R.id.statsListView);

		assertEquals("3", text(list, 0, R.id.primaryData));
		// No minute was spent, so today's minutes show as "<1" rather than 0.
		assertEquals("<1", text(list, 0, R.id.secondaryData));
		// Hour 0 reads 12am in the value rows even though the chart labels index 0 as "Hour".
		assertEquals("12am", value(list, "First unlock"));
		assertEquals("12pm", value(list, "Busiest hour"));
		assertEquals("<1 min", value(list, "Avg session time per unlock"));
		BarLineChartBase<?> minutes = chart(list, "Total minutes spent for ");
		// At 12:30 the minutes chart stops at hour 12, which makes 13 labels.
		assertEquals(HOURS.subList(0, 13), minutes.getData().getXVals());
		// With every total at zero, the minutes chart draws no left-axis labels.
		assertFalse(minutes.getAxisLeft().isDrawLabelsEnabled());
	}

	/** Sets the clock to a local time: day 0 is 5 February 2024. */
	private static void at(int day, int hour, int minute) {
		Time t = new Time();
		// Time.set takes second, minute, hour, day of month, a zero-based month and year;
		// toMillis(false) reads the fields in the default time zone.
		t.set(0, minute, hour, 5 + day, 1, 2024);
		// Under Robolectric this sets the clock that the code under test reads.
		SystemClock.setCurrentTimeMillis(t.toMillis(false));
	}

	/** The screen on at the given time for the given minutes, as the service counts it. */
	private static void session(int day, int hour, int minute, int minutes) {
		at(day, hour, minute);
		// countOn must come before countOff; the session's length is the clock difference between
		// them, so 0 minutes records an unlock with no time spent.
		PhoneStat.countOn();
		at(day, hour, minute + minutes);
		PhoneStat.countOff();
	}

	/** Notifications from a package arriving now, of which some are opened. */
	private static void receive(String pkg, int received, int opened) {
		for (int i = 0; i < received; i++) {
			NotificationParserResult result = new NotificationParserResult();
			result.setPackageName(pkg);
			result.setAppName(pkg);
			result.setTime(0);
			Bundle extras = new Bundle();
			// Each notification gets its own title and text.
			extras.putCharSequence("android.title", "Title " + i);
			extras.putCharSequence("android.text", "Text " + i);
			result.parseData(extras, null);
			// Stored first and then counted against the stored entry; only the first "opened" of
			// them are marked opened.
			NotificationEntry entry = NotificationEntry.add(result);
			NotificationStat.incTotal(entry);
			if (i < opened) {
				NotificationStat.incOpen(entry);
			}
		}
	}

	private static void install(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is what the package manager returns as the app label, which gives the
		// row its "Mail" name.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(App.get().getPackageManager()).installPackage(info);
	}

	private static SettingsStatsActivity open() {
		// setup runs create, start and resume, so the list is filled when this returns.
		return Robolectric.buildActivity(SettingsStatsActivity.class).setup().get();
	}

	private static View row(ListView list, int position) {
		// A null convert view makes the adapter build a fresh row for any position, whether or not
		// the list has laid it out.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	/** The value shown at the end of the row whose label is given. */
	private static String value(ListView list, String label) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			TextView center = row.findViewById(R.id.centerTextView);
			// Rows without a center text view are skipped.
			if (center != null && label.equals(center.getText().toString())) {
				return ((TextView) row.findViewById(R.id.endTextView)).getText().toString();
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** The chart under the title that starts with the given text. */
	private static BarLineChartBase<?> chart(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			View row = row(list, i);
			TextView titleView = row.findViewById(R.id.titleView);
			// Matched by prefix because some titles go on past the given text; a title row with no
			// chart in it is passed over.
			if (titleView != null && titleView.getText().toString().startsWith(title) && row.findViewById(R.id.chart) != null) {
				return row.findViewById(R.id.chart);
			}
		}
		throw new AssertionError("no chart " + title);
	}

	private static float valueAt(ChartData<?> data, int xIndex) {
		// Reads the first data set only; a missing x index fails the test instead of reading as 0.
		for (Entry e : data.getDataSets().get(0).getEntries()) {
			if (e.getXIndex() == xIndex) {
				return e.getVal();
			}
		}
		throw new AssertionError("no entry at " + xIndex);
	}
}
