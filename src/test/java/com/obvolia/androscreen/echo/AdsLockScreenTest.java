/*
 * Runs the ad flow end to end under Robolectric: the lock screen service is created, a screen-off
 * broadcast brings up its overlay, and alarms are fired by replaying the intents the shadow
 * AlarmManager saved while ShadowSystemClock moves time forward. Ad replies and images come on
 * other threads, so the helpers idle the main looper until the expected ad entry is listed, then
 * find its row in the overlay ListView to check, tap or swipe it. The Events shadow, also named by
 * the other ad test classes, counts what the app logs; tearDown destroys the service, stops the
 * BramStandInServer, lets the image loader download again and resets the app vector.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.resetAppVector;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.microsoft.android.sdk.c.EventLogger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obvolia.androscreen.echo.admediator.AdMediationService;
import com.obvolia.androscreen.echo.admediator.AdUnit;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import adserver.BramStandInServer;

/** Ads on the lock screen, from the service's AD_LOAD alarm to the ad row on the overlay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsLockScreenTest.Events.class)
public class AdsLockScreenTest {

	/** Keeps the events the app logs (the event logger stand-in keeps nothing). */
	@Implements(EventLogger.class)
	public static class Events {
		/**
		 * Synchronized because events may be logged off the test thread; index i of names belongs
		 * with index i of properties.
		 */
		static final List<String> names = Collections.synchronizedList(new ArrayList<String>());
		static final List<Map<String, ?>> properties = Collections.synchronizedList(new ArrayList<Map<String, ?>>());

		@Implementation
		public void logEvent(String event, Map<String, ?> props) {
			// The properties are copied and appended before the name, so whoever finds an event by
			// its index in names already finds its properties at that index.
			properties.add(new HashMap<String, Object>(props));
			names.add(event);
		}

		static int count(String name) {
			// Counts on a copy: building the ArrayList reads the synchronized list under its lock
			// in one step, which iterating it directly would not.
			return Collections.frequency(new ArrayList<String>(names), name);
		}

		static void clear() {
			names.clear();
			properties.clear();
		}
	}

	private ServiceController<LockScreenService> service;
	private BramStandInServer server;

	@Before
	public void setUp() {
		Events.clear();
		App.get().getConfig().setLockScreenShouldActivate(true);
	}

	@After
	public void tearDown() throws Exception {
		destroyService(service);
		if (server != null) {
			server.stop();
		}
		// Undoes the download ban one test sets on the shared ImageLoader, only when the loader
		// was initialized.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().denyNetworkDownloads(false);
		}
		resetAppVector();
	}

	@Test
	public void adLoadAlarmShowsAnInlineAdAndTheUpdateAlarmRefreshesIt() {
		startService();
		NotificationEntry ad = fireAdLoad();

		assertEquals("Sample Ad", ad.title);
		assertEquals("An ad made on this device", ad.content);
		assertNotNull(ad.image);
		assertEquals(NotificationEntryGroup.CATEGORY_PROMOTION, ad.groupType);
		assertNotNull(adRow(ad));
		assertEquals(1, Events.count("ad_unit_request"));

		// The update alarm must be due within the next hour; the clock then moves exactly that
		// far, so the fired alarm is on time.
		ScheduledAlarm update = alarm(AdsUtil.AD_UPDATE_ID);
		long delay = update.triggerAtTime - now();
		assertTrue(delay > 0 && delay <= AlarmManager.INTERVAL_HOUR);
		AdUnit first = ad.mediatedAdUnit;
		ShadowSystemClock.advanceBy(Duration.ofMillis(delay));
		fireAlarm(AdsUtil.AD_UPDATE_ID);
		// The refresh is done once the entry holds a different unit object and is no longer marked
		// updating; it costs a second ad_unit_request.
		waitUntil(() -> ad.mediatedAdUnit != first && !ad.updating);

		assertEquals(2, Events.count("ad_unit_request"));
		assertNotNull(adRow(ad));
	}

	@Test
	public void adRowCountsOneImpressionAndTracksDismissAndOpen() {
		startService();
		NotificationEntry ad = fireAdLoad();
		View row = adRow(ad);
		// The provider has the row while the impression is being counted, then hands it back.
		assertFalse(row.hasOnClickListeners());
		service.get().screenOverlay.adapter.notifyDataSetChanged();
		adRow(ad);
		// The list was redrawn and the row bound again, yet the impression is counted only once.
		assertEquals(1, Events.count("ad_unit_impression"));

		// The swipe dismisses the ad: the dismissal is logged and its row leaves the list.
		swipeRight(adRow(ad));
		assertEquals(1, Events.count("ad_unit_dismiss"));
		assertNull(adRow(ad));

		// The second ad is its own impression, so the total reaches two once its row is shown and
		// tapped.
		NotificationEntry second = fireAdLoad();
		tap(adRow(second));
		assertEquals(1, Events.count("ad_unit_open"));
		assertEquals(2, Events.count("ad_unit_impression"));
	}

	@Test
	public void bramAdComesFromTheAdServerAndOpensItsTargetUrl() throws Exception {
		PackageInfo whatsapp = new PackageInfo();
		whatsapp.packageName = "com.whatsapp";
		shadowOf(App.get().getPackageManager()).installPackage(whatsapp);
		server = new BramStandInServer();
		server.start();
		// The experiments preferences pick the "bram" network at the server's address and ask for
		// app_vector_installed to be computed into each request.
		App.get().getSharedPreferences("experiments", Context.MODE_PRIVATE).edit()
				.putString("adnetwork", "bram")
				.putString("bramUrl", server.url())
				.putStringSet("bram/computed", Collections.singleton("app_vector_installed"))
				.commit();
		// As at the app's start: the Bram provider reads "bramUrl" when it is made.
		AdMediationService.initialize(App.get());
		startService();
		NotificationEntry ad = fireAdLoad();

		// The first request must carry the device type, the locale as language_country and the
		// same vector AdsUtil encodes for the installed schema; the one installed package comes
		// back as 1 known apps.
		JSONObject request = server.requests().get(0);
		assertEquals("android", request.getString("device_type"));
		assertEquals(Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry(), request.getString("locale"));
		assertEquals(AdsUtil.getAppVectorEncodedBase64(App.get(), AdsUtil.APP_VECTOR_INSTALLED_SCHEMA), request.getString("app_vector_installed"));
		assertEquals("Ad for " + Build.MODEL, ad.title);
		assertEquals("Picked for " + request.getString("locale") + " and 1 known apps", ad.content);

		tap(adRow(ad));
		Intent opened = shadowOf(App.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// The tap opens the server's click path for request 1, ad 0, built by swapping AD_PATH in
		// the server URL.
		assertEquals(server.url().replace(BramStandInServer.AD_PATH, "/click?request=1&ad=0"), opened.getDataString());
		assertEquals(1, Events.count("ad_unit_open"));
	}

	@Test
	public void experimentalNetworkGivesItsTestAd() {
		App.get().getSharedPreferences("experiments", Context.MODE_PRIVATE).edit().putString("adnetwork", "experimental").commit();
		startService();
		// Its image names an outside host: the image loader may fetch nothing from the network here.
		ImageLoader.getInstance().denyNetworkDownloads(true);
		NotificationEntry ad = fireAdLoad();

		assertEquals("TEST AD", ad.title);
		assertEquals("Subtitle", ad.content);
		tap(adRow(ad));
		// The tap starts an activity whose data is the test ad's target URL.
		assertEquals("http://www.vendor.example", shadowOf(App.get()).getNextStartedActivity().getDataString());
	}

	@Test
	public void adLoadSkipsPremiumUsersAndWaitsTenHoursBetweenAds() {
		startService();
		// A new install waits ten hours for its first ad.
		ShadowSystemClock.advanceBy(Duration.ofHours(9));
		fireAlarm(AdsUtil.AD_LOAD_ID);
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// Ten hours have now passed, but a premium user gets no request, so the count stays 0
		// across both alarms.
		App.get().getConfig().setHasUpgradedToPremium(true);
		fireAlarm(AdsUtil.AD_LOAD_ID);
		assertEquals(0, Events.count("ad_unit_request"));

		App.get().getConfig().setHasUpgradedToPremium(false);
		// Back to free, the same alarm loads the first ad; nine hours later the next alarm is
		// still too early, so only one request is made.
		fireAlarm(AdsUtil.AD_LOAD_ID);
		waitUntil(() -> findAd() != null);
		ShadowSystemClock.advanceBy(Duration.ofHours(9));
		fireAlarm(AdsUtil.AD_LOAD_ID);
		assertEquals(1, Events.count("ad_unit_request"));
	}

	/*
	 * Helpers
	 */

	/** The lock screen service starts, then the screen goes off and the overlay shows. */
	private void startService() {
		// create() runs onCreate; the screen-off broadcast and the idle after it let the overlay
		// come up before any alarm fires.
		service = Robolectric.buildService(LockScreenService.class).create();
		App.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The hourly AD_LOAD alarm fires 11 hours on; returns the ad row's entry once it is listed. */
	private NotificationEntry fireAdLoad() {
		NotificationEntry before = findAd();
		// Eleven hours clears the ten-hour wait since the previous ad; waiting for an entry other
		// than before makes a second call return the new ad, not the old one.
		ShadowSystemClock.advanceBy(Duration.ofHours(11));
		fireAlarm(AdsUtil.AD_LOAD_ID);
		waitUntil(() -> findAd() != null && findAd() != before);
		return findAd();
	}

	private void fireAlarm(int launchType) {
		// Replays the alarm's saved intent as a start command, with the launch type also passed as
		// the start id, then idles so the posted work runs.
		service.withIntent(shadowOf(alarm(launchType).operation).getSavedIntent()).startCommand(0, launchType);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ScheduledAlarm alarm(int launchType) {
		AlarmManager alarms = (AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE);
		for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms are told apart by their launch type extra; the first match is taken and -1 is
			// the default when the extra is absent.
			if (intent.getIntExtra(LockScreenServiceLegacy.LAUNCH_INTENT_EXTRA, -1) == launchType) {
				return alarm;
			}
		}
		throw new AssertionError("no alarm with launch type " + launchType);
	}

	private static long now() {
		Time now = new Time();
		now.setToNow();
		return now.toMillis(false);
	}

	/** The newest ad in the overlay's list. */
	private NotificationEntry findAd() {
		NotificationEntry found = null;
		// Walks a copy of the group list; only entries with a mediated unit are ads, and the
		// newest is the one with the highest id.
		for (NotificationEntryGroup group : new ArrayList<NotificationEntryGroup>(service.get().screenOverlay.adapter.getAllNotifications())) {
			for (NotificationEntry entry : group.getEntries()) {
				if (entry.mediatedAdUnit != null && (found == null || entry.getId() > found.getId())) {
					found = entry;
				}
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds; ad replies and images come on other threads. */
	private static void waitUntil(java.util.function.BooleanSupplier condition) {
		// Each round idles the main looper and checks, then sleeps 20 ms so other threads can post
		// their results, giving up after 10000 ms.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private ListView listView() {
		return (ListView) service.get().screenOverlay.findViewById(R.id.lstViewNotification);
	}

	/** The overlay's row showing the entry, scrolled into view; null if it is not listed. */
	private View adRow(NotificationEntry entry) {
		ListView list = listView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Entries are matched by identity against the adapter's items.
			if (list.getAdapter().getItem(i) == entry) {
				// Selecting the position scrolls it on screen, so after idling its row is the
				// child at its offset from the first visible position.
				list.setSelection(i);
				shadowOf(Looper.getMainLooper()).idle();
				View row = list.getChildAt(i - list.getFirstVisiblePosition());
				TextView title = (TextView) row.findViewById(R.id.notification_title);
				// The row must show the entry's title, which catches a wrong child offset.
				assertEquals(entry.title, title.getText().toString());
				return row;
			}
		}
		return null;
	}

	private void tap(View row) {
		ListView list = listView();
		// performItemClick needs the row's adapter position and id, as a real tap would give the
		// list's click listener.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drags the row to the right across most of the list. */
	private void swipeRight(View row) {
		ListView list = listView();
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		// Moves at x = 60, 120, 180, 240 and 300 along the row's middle, each event timed x ms
		// after the down, and lifts at 360 ms.
		for (int x = 60; x <= 300; x += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 360, MotionEvent.ACTION_UP, 300, y, 0));
		// Two seconds of looper time let the dismissal finish and the row go before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}
}
