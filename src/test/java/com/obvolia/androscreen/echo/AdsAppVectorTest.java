/*
 * Checks, under Robolectric, the app vector that AdsUtil encodes: which installed packages get an
 * index and a score in each schema, and how package add and remove broadcasts, routed through
 * LockScreenReceiver, renew it and log app_installed and app_uninstalled events. The Events shadow
 * records the logged events, setUp empties it and tearDown resets the vector through TestSupport.
 * vector decodes the Base64 bytes and checks their header, so each check compares plain
 * index-to-score maps.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.resetAppVector;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.format.Time;
import android.util.Base64;

import com.obvolia.androscreen.echo.db.NotificationStat;
import com.obvolia.androscreen.echo.utils.AdsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app vector sent with ad requests, from the app index and the installed apps. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsLockScreenTest.Events.class)
public class AdsAppVectorTest {

	@Before
	public void setUp() {
		AdsLockScreenTest.Events.clear();
	}

	@After
	public void tearDown() {
		resetAppVector();
	}

	@Test
	public void vectorScoresIndexedAppsAndInstallEventsRenewIt() {
		install("com.whatsapp");
		install("com.slack");
		install("org.example.notindexed");
		NotificationStat stat = new NotificationStat();
		stat.packageID = "com.whatsapp";
		stat.timeHour = new Time();
		stat.timeHour.setToNow();
		stat.total = 4;
		stat.opened = 1;
		stat.save();

		// Three packages are installed but only indexes 0 and 5 are scored: 1 each in schema 0,
		// while schema 1 gives index 0 a score of 64 and index 5 a score of 0. The first package
		// is the one with the saved stat of 4 notifications, 1 opened.
		assertEquals(scores(0, 1, 5, 1), vector(0));
		assertEquals(scores(0, 64, 5, 0), vector(1));

		install("com.spotify.music");
		// The added package appears as index 4 once the receiver has run.
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.spotify.music");
		// names and properties are appended in step, so the position of the first app_installed
		// name finds its properties.
		Map<String, ?> event = AdsLockScreenTest.Events.properties.get(AdsLockScreenTest.Events.names.indexOf("app_installed"));
		assertEquals("com.spotify.music", event.get("AppInfo.PackageId"));
		assertNotNull(event.get("Bram.Request.Computed.app_vector_installed"));
		assertEquals(scores(0, 1, 4, 1, 5, 1), vector(0));

		// The package leaves the shadow package manager before the broadcast, and index 5 goes
		// with it.
		shadowOf(App.get().getPackageManager()).removePackage("com.slack");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.slack");
		assertEquals(1, AdsLockScreenTest.Events.count("app_uninstalled"));
		assertEquals(scores(0, 1, 4, 1), vector(0));
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(App.get().getPackageManager()).installPackage(info);
	}

	/** The system hands the package broadcast to the receiver the manifest names for it. */
	private static void broadcast(String action, String packageName) {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		List<ResolveInfo> receivers = App.get().getPackageManager().queryBroadcastReceivers(intent, 0);
		// Proves the manifest routes this action to LockScreenReceiver; the receiver is then run
		// by hand on the app context.
		assertEquals(LockScreenReceiver.class.getName(), receivers.get(0).activityInfo.name);
		new LockScreenReceiver().onReceive(App.get(), intent);
	}

	private static Map<Short, Short> vector(int schema) {
		return decode(AdsUtil.getAppVectorEncodedBase64(App.get(), schema), schema);
	}

	/** Index to score, after checking the little-endian header: version, schema, index time, missed apps. */
	private static Map<Short, Short> decode(String encoded, int schema) {
		// The header is an int version (0), an int schema, a long index time equal to the fixed
		// constant, and an int count of missed apps, then short pairs until the buffer ends.
		ByteBuffer buf = ByteBuffer.wrap(Base64.decode(encoded, Base64.NO_WRAP)).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(0, buf.getInt());
		assertEquals(schema, buf.getInt());
		assertEquals(1420070400000L, buf.getLong());
		int missed = buf.getInt();
		Map<Short, Short> scores = new HashMap<Short, Short>();
		while (buf.hasRemaining()) {
			scores.put(buf.getShort(), buf.getShort());
		}
		// Every installed application without a scored index counts as missed, the not-indexed
		// package among them.
		int installed = App.get().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA).size();
		assertEquals(installed - scores.size(), missed);
		return scores;
	}

	private static Map<Short, Short> scores(int... indexAndScore) {
		Map<Short, Short> scores = new HashMap<Short, Short>();
		// Arguments come in index, score pairs; an odd count throws at i + 1.
		for (int i = 0; i < indexAndScore.length; i += 2) {
			scores.put((short) indexAndScore[i], (short) indexAndScore[i + 1]);
		}
		return scores;
	}
}
