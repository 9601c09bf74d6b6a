/*
 * Tests the snoozed-reminder screen in two ways. The first fixes the clock, stores entries through
 * NotificationParserResult and NotificationEntry, and reads each list row back as a string. The
 * second picks a saved network as home through two dialogs opened from the menu, then feeds
 * LockScreenReceiver a Wi-Fi connectivity broadcast. It checks the bus event that the BusEvents
 * rule records.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.androscreen.echo.bus.ContextBus;
import com.obvolia.androscreen.echo.db.NotificationEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The snoozed-reminder list and the home and work Wi-Fi chosen from it. */
@RunWith(RobolectricTestRunner.class)
public class SecSnoozeTest {

	/**
	 * Records events posted on the bus during a test; contextTypes is read at the end of the Wi-Fi
	 * test.
	 */
	@Rule
	public final TestSupport.BusEvents events = new TestSupport.BusEvents();

	@Test
	public void snoozedNotificationsAreListedByKind() {
		Time now = new Time();
		// Time.set takes second, minute, hour, day, zero-based month and year; the clock is fixed
		// at 14:30:00 local so the expected times below are stable.
		now.set(0, 30, 14, 6, 1, 2024);
		SystemClock.setCurrentTimeMillis(now.toMillis(false));
		ActivityController<SnoozeActivity> screen = Robolectric.buildActivity(SnoozeActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.settingListView);
		// With nothing snoozed the list is empty and its empty view shows.
		assertEquals(0, list.getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());

		snooze("Dentist", "Call back", NotificationEntry.STATUS_TO_BOUNCE_WORK);
		snooze("Parcel", "Pick it up", NotificationEntry.STATUS_TO_BOUNCE_HOME);
		snooze("Lunch", "Book a table", NotificationEntry.STATUS_TO_BOUNCE_HOUR);
		snooze("Gym", "Leg day", NotificationEntry.STATUS_TO_BOUNCE_MORNING);
		snooze("Bills", "Pay rent", NotificationEntry.STATUS_TO_BOUNCE_DAY);
		// Coming back to the screen lists them.
		screen.pause().resume();

		assertEquals(View.GONE, list.getEmptyView().getVisibility());
		// Sections come out in the order hour, morning, day, home, work, whatever order the
		// entries were added in. Each section title is followed by its entry, and the home and
		// work entries show no time.
		assertEquals(Arrays.asList(
				"In one hour", "Lunch|Book a table|3:25 PM",
				"Tomorrow morning", "Gym|Leg day|6:55 AM",
				"Tomorrow", "Bills|Pay rent|2:25 PM",
				"At home", "Parcel|Pick it up",
				"At work", "Dentist|Call back"), rows(list));
		// Odd positions are the entry rows, since each section title sits just before its entry.
		for (int i = 1; i < list.getCount(); i += 2) {
			ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.imgView);
			assertNotNull(icon.getDrawable());
			assertNotNull(icon.getColorFilter());
		}
	}

	@Test
	public void savedNetworksArePickedAsHomeAndTheReceiverKnowsHome() {
		Context app = App.get();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Saved SSIDs carry quotes; the dialog lists them without quotes, while Config keeps them
		// quoted.
		wifi.addNetwork(network("\"HomeNet\""));
		wifi.addNetwork(network("\"Office\""));
		SnoozeActivity activity = Robolectric.buildActivity(SnoozeActivity.class).setup().get();

		shadowOf(activity).clickMenuItem(R.id.snooze_navbutton);
		AlertDialog where = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] {"Home", "Work"}, shadowOf(where).getItems());
		shadowOf(where).clickOnItem(0);
		// Runs pending main-thread work so the network dialog from the Home choice is shown.
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog networks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.setting_home_wifi), shadowOf(networks).getTitle().toString());
		assertArrayEquals(new CharSequence[] {"HomeNet", "Office"}, shadowOf(networks).getItems());
		shadowOf(networks).clickOnItem(0);
		// Choosing the item alone saves nothing; the positive button saves it and shows the saved
		// toast.
		networks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Collections.singleton("\"HomeNet\""), App.get().getConfig().getHomeWifi());
		// Choosing home leaves the work network unset.
		assertNull(App.get().getConfig().getWorkWifi());
		assertEquals(app.getString(R.string.setting_changes_saved), ShadowToast.getTextOfLatestToast());

		// Joining that network later is recognised as coming home.
		WifiInfo joined = ShadowWifiInfo.newInstance();
		// The live connection reports the SSID without quotes, yet it still has to match the
		// quoted saved value.
		shadowOf(joined).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(joined);
		new LockScreenReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)));
		// Exactly one event is expected, the enter-home trigger.
		assertEquals(Collections.singletonList(ContextBus.NOTIFICATION_SHOULD_TRIGGER_ENTERHOME), events.contextTypes);
	}

	/** A notification from this app, snoozed as the lock screen does. */
	private static void snooze(String title, String text, int kind) {
		NotificationParserResult result = new NotificationParserResult();
		result.setPackageName(App.get().getPackageName());
		result.setAppName("Echo");
		result.setSmallIcon(R.drawable.ic_bird_blue);
		// The posting time of 0 is what is stored for these entries.
		result.setTime(0);
		Bundle extras = new Bundle();
		// These keys are the platform's notification title and text extras.
		extras.putCharSequence("android.title", title);
		extras.putCharSequence("android.text", text);
		result.parseData(extras, null);
		// The entry is added first and then given its snooze kind, which decides its section.
		NotificationEntry.add(result).setBounceType(kind);
	}

	private static WifiConfiguration network(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = ssid;
		return config;
	}

	/** Each row as shown: a section title, or title|content|time (time only when visible). */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView time = row.findViewById(R.id.snoozeTimeTxtView);
			String shown = ((TextView) row.findViewById(R.id.titleView)).getText().toString();
			// Section title rows have no time view, so a null time view marks a title row.
			if (time != null) {
				shown += "|" + ((TextView) row.findViewById(R.id.subtitleView)).getText();
				// The time is appended only when visible, which keeps the home and work rows at
				// title|content.
				if (time.getVisibility() == View.VISIBLE) {
					shown += "|" + time.getText();
				}
			}
			rows.add(shown);
		}
		return rows;
	}
}
