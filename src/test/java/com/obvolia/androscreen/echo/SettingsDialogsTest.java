/*
 * Checks the Wi-Fi and screen-wake dialog fragments through the screens that host them. Each test
 * opens a dialog, ticks items by index and presses the positive button, then reads back what
 * Config stored and what was posted on the bus. setUp adds two saved networks to the shadow
 * WifiManager so the Wi-Fi dialogs have items to list. Only the Wi-Fi test sets the static
 * notification-access flag, since it reaches the snooze screen through the launcher and the
 * settings, and tearDown clears it.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.openSettingsRow;
import static com.obvolia.androscreen.echo.TestSupport.pressButton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The Wi-Fi and screen-wake dialog fragments and the screens that host them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {

	/**
	 * Adapter position of the snoozed reminders row in the settings list.
	 */
	private static final int SNOOZED = 7;
	private final Context context = RuntimeEnvironment.getApplication();
	@Rule
	public final TestSupport.BusEvents events = new TestSupport.BusEvents();

	@Before
	public void setUp() {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// SSIDs are stored with their quotes, as the platform keeps them.
		for (String ssid : new String[] { "\"Home\"", "\"Office\"" }) {
			WifiConfiguration network = new WifiConfiguration();
			network.SSID = ssid;
			wifi.addNetwork(network);
		}
	}

	@After
	public void tearDown() {
		LockScreenServiceLegacy.hasPermission = false;
	}

	@Test
	public void wifiDialogSavesTheTickedNetworksAndTellsItsHost() {
		// From the snoozed reminders' menu: home Wi-Fi.
		LockScreenServiceLegacy.hasPermission = true;
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		SnoozeActivity snooze = Robolectric.buildActivity(SnoozeActivity.class, openSettingsRow(settings, SNOOZED)).setup().get();
		// The snooze menu opens a chooser whose first item leads to the home Wi-Fi dialog.
		assertTrue(shadowOf(snooze).clickMenuItem(R.id.snooze_navbutton));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowLooper.idleMainLooper();
		AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.setting_home_wifi), shadowOf(home).getTitle());
		// The dialog lists the networks without their quotes.
		assertEquals(Arrays.asList("Home", "Office"), items(home));
		shadowOf(home).clickOnItem(0);
		pressButton(home, DialogInterface.BUTTON_POSITIVE);
		// The saved set keeps the quoted SSID.
		assertEquals(Collections.singleton("\"Home\""), App.get().getConfig().getHomeWifi());
		assertEquals(context.getString(R.string.setting_changes_saved), ShadowToast.getTextOfLatestToast());

		// The more settings screen, started with the work dialog asked for, hosts it too.
		Intent work = new Intent(context, SettingsActivity2.class).putExtra(SettingsActivity2.intentExtra,
				SettingsActivity2.DIALOG_WORK);
		// The extra alone makes this screen open the work dialog on start.
		Robolectric.buildActivity(SettingsActivity2.class, work).setup();
		ShadowLooper.idleMainLooper();
		AlertDialog office = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.setting_work_wifi), shadowOf(office).getTitle());
		shadowOf(office).clickOnItem(0);
		shadowOf(office).clickOnItem(1);
		pressButton(office, DialogInterface.BUTTON_POSITIVE);
		// Work and home sets are stored apart: ticking both for work leaves home as it was.
		assertEquals(new HashSet<>(Arrays.asList("\"Home\"", "\"Office\"")), App.get().getConfig().getWorkWifi());
		assertEquals(Collections.singleton("\"Home\""), App.get().getConfig().getHomeWifi());
	}

	@Test
	public void screenWakeDialogSavesTheTickedGroupsAndItsHostTellsTheService() {
		SettingsActivity2 more = Robolectric.buildActivity(SettingsActivity2.class).setup().get();
		new ScreenWakeDialogFragment().show(more.getSupportFragmentManager(), ScreenWakeDialogFragment.TAG);
		ShadowLooper.idleMainLooper();
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		// Five groups listed in this order, so index 1 is social.
		assertEquals(Arrays.asList(context.getString(R.string.priority_title), context.getString(R.string.social_title),
				context.getString(R.string.work_title), context.getString(R.string.media_title),
				context.getString(R.string.other_title)), items(groups));
		shadowOf(groups).clickOnItem(1);
		pressButton(groups, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Collections.singleton(context.getString(R.string.social_title)),
				App.get().getConfig().getWakeScreenGroups());
		// The host posts one screen action after the groups change.
		assertEquals(Arrays.asList(9), events.screenActions);
	}

	private static List<String> items(AlertDialog dialog) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			// Each adapter item's toString is taken as the text shown for it.
			items.add(dialog.getListView().getItemAtPosition(i).toString());
		}
		return items;
	}
}
