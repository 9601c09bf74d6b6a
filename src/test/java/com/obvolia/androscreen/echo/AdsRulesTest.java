/*
 * Checks the ad rules apart from the lock screen UI by calling AdMediationService and AdsUtil
 * directly: which provider the "adnetwork" experiment picks and what ad_unit_request logs about
 * it, how far off the next ad update is, and how Bram replies, failures and addresses become ads
 * or error codes. requestAd blocks on a latch while idling the main looper and keeps the last
 * answer's error code in failure. A changed "bramUrl" needs AdMediationService.initialize again
 * before it is used.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.resetAppVector;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.text.format.Time;

import com.obvolia.androscreen.echo.admediator.AdMediationService;
import com.obvolia.androscreen.echo.admediator.AdUnit;
import com.obvolia.androscreen.echo.admediator.IAdUnitResponseCallback;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowSystemClock;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.BramStandInServer;

/** The rules ads rest on: which provider serves, when the next update comes, Bram replies. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsLockScreenTest.Events.class)
public class AdsRulesTest {
	private static final long MINUTE = 60 * 1000L;

	private BramStandInServer server;
	/** Error code of the last request, null when it gave an ad. */
	private String failure;

	@Before
	public void setUp() {
		AdsLockScreenTest.Events.clear();
	}

	@After
	public void tearDown() {
		if (server != null) {
			server.stop();
		}
		resetAppVector();
	}

	@Test
	public void adnetworkValueChoosesTheProviderAndUnknownOrNoneFallsBackToFacebook() {
		// With no adnetwork value the fallback "fb" serves; the event marks it as fallback, names
		// no requested provider, and the experiment name is "none".
		AdUnit unit = requestAd();
		assertEquals("fb", unit.getProvider());
		Map<String, ?> logged = lastRequestEvent();
		assertEquals("true", logged.get("Ad.ProviderIsFallback"));
		assertNull(logged.get("Ad.RequestedProvider"));
		assertEquals("none", unit.getExperimentName());

		// "inmobi" still ends with "fb", but the event records what was asked for.
		experiments().putString("adnetwork", "inmobi").commit();
		assertEquals("fb", requestAd().getProvider());
		assertEquals("inmobi", lastRequestEvent().get("Ad.RequestedProvider"));

		// "experimental" serves itself, not as fallback, with its experiment name taken from
		// "adexperimentname".
		experiments().putString("adnetwork", "experimental").putString("adexperimentname", "spring").commit();
		unit = requestAd();
		assertEquals("experimental", unit.getProvider());
		assertEquals("spring", unit.getExperimentName());
		assertEquals("false", lastRequestEvent().get("Ad.ProviderIsFallback"));
	}

	@Test
	public void nextUpdateIsFortyFiveMinutesAfterTheNewestAdWithinTenMinutesAndAnHour() {
		List<NotificationEntryGroup> groups = new ArrayList<NotificationEntryGroup>();
		assertEquals(AlarmManager.INTERVAL_HOUR, AdsUtil.getNextUpdateTime(groups));

		NotificationEntry ad = adEntry();
		ShadowSystemClock.advanceBy(Duration.ofMinutes(20));
		groups.add(new NotificationEntryGroup(NotificationEntryGroup.CATEGORY_PROMOTION, list(ad), App.get()));
		// The ad's unit came 20 minutes ago, so 45 - 20 = 25 minutes remain.
		assertEquals(25 * MINUTE, AdsUtil.getNextUpdateTime(groups));

		// The alarm targets LockScreenService at now plus those 25 minutes, tagged with
		// AD_UPDATE_ID.
		AdsUtil.scheduleNextUpdate(App.get(), groups);
		AlarmManager alarms = (AlarmManager) App.get().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(now() + 25 * MINUTE, alarm.triggerAtTime);
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(LockScreenService.class.getName(), intent.getComponent().getClassName());
		assertEquals(AdsUtil.AD_UPDATE_ID, intent.getIntExtra(LockScreenServiceLegacy.LAUNCH_INTENT_EXTRA, -1));

		// A restored ad row without its unit wants one at once, but not sooner than in ten minutes.
		NotificationEntry restored = adEntry();
		restored.mediatedAdUnit = null;
		groups.get(0).addEntry(restored);
		// An ad entry without a unit asks for the earliest update, held at the ten-minute floor;
		// once marked updating it no longer counts and 25 minutes return.
		assertEquals(10 * MINUTE, AdsUtil.getNextUpdateTime(groups));
		restored.updating = true;
		assertEquals(25 * MINUTE, AdsUtil.getNextUpdateTime(groups));

		// 50 minutes on, the ad is overdue: the next update still waits ten minutes.
		groups.get(0).removeEntry(restored);
		// 20 + 30 = 50 minutes old gives 45 - 50 = -5 minutes, raised to the ten-minute floor.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(30));
		assertEquals(10 * MINUTE, AdsUtil.getNextUpdateTime(groups));
	}

	@Test
	public void bramReplyGivesTheFirstAdWithItsLastImageAndFailuresEndInOnFailure() throws Exception {
		server = new BramStandInServer();
		server.start();
		experiments().putString("adnetwork", "bram").putString("bramUrl", server.url())
				.putString("bram/literal/count", "2").commit();
		// As at the app's start: the Bram provider reads "bramUrl" when it is made.
		AdMediationService.initialize(App.get());

		// The literal count "2" goes out as the request's count field, and the reply's request
		// number is kept as a logging property.
		AdUnit ad = requestAd();
		assertNull(failure);
		assertEquals("Ad for " + Build.MODEL, ad.getTitle());
		assertTrue(ad.getClickUrl().endsWith("/click?request=1&ad=0"));
		assertTrue(ad.getImageUrl().endsWith("?size=96"));
		assertEquals("1", ad.getLoggingProperties().get("Bram.Response.request"));
		assertEquals("2", server.requests().get(0).getString("count"));

		// A count of 0 gives no ad: the answer still comes from "bram", through onFailure with
		// NoFill.
		experiments().putString("bram/literal/count", "0").commit();
		assertEquals("bram", requestAd().getProvider());
		assertEquals("NoFill", failure);

		experiments().putString("bram/method", "click").commit();
		requestAd();
		assertEquals("ParseError", failure);

		// With the server down the request fails as IOError, which the request event records as
		// Ad.Failure.
		server.stop();
		requestAd();
		assertEquals("IOError", failure);
		assertEquals("IOError", lastRequestEvent().get("Ad.Failure"));

		// A reply without its optional "_bram" object still gives its ad.
		HttpServer plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		plain.createContext("/", exchange -> {
			byte[] reply = "{\"ads\":[{\"title\":\"T\",\"description\":\"D\",\"targetUrl\":\"http://127.0.0.1/t\"}]}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		plain.start();
		experiments().putString("bramUrl", "http://127.0.0.1:" + plain.getAddress().getPort() + "/").commit();
		AdMediationService.initialize(App.get());
		// The finally stops this server even when an assertion fails.
		try {
			assertEquals("T", requestAd().getTitle());
			assertNull(failure);
		} finally {
			plain.stop(0);
		}

		// An address a request can't even be made for ends in onFailure too.
		experiments().putString("bramUrl", "not an address").commit();
		AdMediationService.initialize(App.get());
		requestAd();
		assertEquals("IOError", failure);
	}

	/*
	 * Helpers
	 */

	private static android.content.SharedPreferences.Editor experiments() {
		// A fresh editor each call; nothing takes effect until commit.
		return App.get().getSharedPreferences("experiments", Context.MODE_PRIVATE).edit();
	}

	/** Asks the mediation service for an ad as the lock screen does; waits at most 10 s for the answer. */
	private AdUnit requestAd() {
		// The one-element array lets the callback hand the unit back; onFailure passes a unit too,
		// so both paths fill it.
		final AdUnit[] unit = new AdUnit[1];
		final CountDownLatch answered = new CountDownLatch(1);
		AdMediationService.get().getAdUnit(new IAdUnitResponseCallback() {
			@Override
			public void onSuccess(AdUnit adUnit) {
				unit[0] = adUnit;
				failure = null;
				answered.countDown();
			}

			@Override
			public void onFailure(AdUnit adUnit, String errorMessage) {
				unit[0] = adUnit;
				failure = errorMessage;
				answered.countDown();
			}
		});
		long end = System.currentTimeMillis() + 10000;
		try {
			// Waits in 20 ms slices, idling the main looper between them, and fails once 10 s have
			// passed.
			while (!answered.await(20, TimeUnit.MILLISECONDS)) {
				shadowOf(Looper.getMainLooper()).idle();
				assertTrue("no answer", System.currentTimeMillis() < end);
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		return unit[0];
	}

	private static Map<String, ?> lastRequestEvent() {
		List<String> names = new ArrayList<String>(AdsLockScreenTest.Events.names);
		// properties sit at the same index as names, as logEvent appends both; with no request
		// logged, lastIndexOf gives -1 and get throws.
		return AdsLockScreenTest.Events.properties.get(names.lastIndexOf("ad_unit_request"));
	}

	/** An ad row whose unit comes now. */
	private NotificationEntry adEntry() {
		// Leaves adnetwork set to "experimental", so later requests in the same test use it too.
		experiments().putString("adnetwork", "experimental").commit();
		NotificationEntry entry = NotificationEntry.addMediatedAdNotification(App.get().getPackageName(), "Ad", "Text",
				R.drawable.ic_bird, null, NotificationEntryGroup.CATEGORY_PROMOTION, false);
		entry.mediatedAdUnit = requestAd();
		return entry;
	}

	private static List<NotificationEntry> list(NotificationEntry... entries) {
		// A resizable copy, since Arrays.asList alone is fixed-size.
		return new ArrayList<NotificationEntry>(Arrays.asList(entries));
	}

	private static long now() {
		Time now = new Time();
		now.setToNow();
		return now.toMillis(false);
	}
}
