/*
 * Robolectric tests for SettingsActivity2, opened through the launcher, the settings screen and
 * its "more" row, with the lock screen service created from the launcher's start intent. The tests
 * click rows by setting id, not by list position, then check Config, row checkboxes and subtitles,
 * dialogs, started intents and the screen actions posted on the bus. The BusEvents recorder is
 * registered only after the screen is set up, so its list starts empty and grows with each click
 * in the test. tearDown unregisters the recorder and destroys the service.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.createService;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.layOut;
import static com.obvolia.androscreen.echo.TestSupport.openSettingsRow;
import static com.obvolia.androscreen.echo.TestSupport.pressButton;
import static com.obvolia.androscreen.echo.TestSupport.settingsList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obvolia.androscreen.echo.bus.BusProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.util.Arrays;

/** The "more settings" screen, SettingsActivity2, opened from the settings' more row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMoreTest {

	/**
	 * Row index of "more" in the settings list, handed to openSettingsRow.
	 */
	private static final int MORE = 8;
	/**
	 * Collects the screenActions values posted on the bus, in arrival order.
	 */
	private final TestSupport.BusEvents events = new TestSupport.BusEvents();
	/**
	 * Set by openMoreSettings; tearDown destroys it.
	 */
	private ServiceController<? extends LockScreenServiceLegacy> service;
	private Config config;

	@Before
	public void setUp() {
		config = App.get().getConfig();
		// A phone without a hardware menu key, which lists the immersive mode row.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
	}

	@After
	public void tearDown() throws Exception {
		BusProvider.getInstance().unregister(events);
		destroyService(service);
	}

	@Test
	public void switchesChangeConfigAndTellTheServiceAndDeviceAdminIsRecorded() throws Exception {
		ActivityController<SettingsActivity2> controller = openMoreSettings();
		SettingsActivity2 more = controller.get();
		ListView list = settingsList(more);

		// The service set immersive mode and fast launch on for the new user.
		assertTrue(config.shouldUseImmersiveMode());
		// Setting id 8 is the immersive mode row, so its checkbox starts ticked.
		assertTrue(checkBox(list, 8).isChecked());
		click(list, 8);
		assertFalse(config.shouldUseImmersiveMode());
		assertFalse(checkBox(list, 8).isChecked());
		click(list, 15);
		assertFalse(config.shouldShowStatusBar());
		click(list, 20);
		assertFalse(config.playUnlockSound());
		click(list, 32);
		assertTrue(config.shouldDarkenBackground());
		assertTrue(checkBox(list, 32).isChecked());
		// The list is cumulative. These three values are what the bus received from the four
		// switch clicks above.
		assertEquals(Arrays.asList(9, 9, 13), events.screenActions);

		// Turning fast launch off needs no warning; turning it on is saved only once it is accepted.
		click(list, 18);
		assertFalse(config.shouldFastLaunch());
		assertEquals(more.getString(R.string.settings_fastlaunch_subtitle_off), subtitle(list, 18));
		click(list, 18);
		// The second click turns fast launch on, but nothing is saved until the warning dialog is
		// accepted.
		assertFalse(config.shouldFastLaunch());
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.setting_confirm_fast_launch_title), shadowOf(warning).getTitle());
		pressButton(warning, DialogInterface.BUTTON_POSITIVE);
		assertTrue(config.shouldFastLaunch());
		assertEquals(more.getString(R.string.settings_fastlaunch_subtitle_on), subtitle(list, 18));
		// The off and accepted-on steps added two more values after the first three.
		assertEquals(Arrays.asList(9, 9, 13, 12, 11), events.screenActions);

		// Device admin: the system's add-admin page for the receiver, whose answer shows in the row.
		click(list, 29);
		Intent add = shadowOf(more).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
		// The request names the app's own receiver as the admin component.
		assertEquals(new ComponentName(more, EchoAdminReceiver.class),
				add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertEquals(more.getString(R.string.setting_device_admin_info),
				add.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));
		adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED);
		// Pausing and resuming lets the screen refresh the row from Config before its checkbox is
		// read.
		controller.pause().resume();
		assertTrue(config.isDeviceAdmin());
		assertTrue(checkBox(list, 29).isChecked());
		click(list, 29);
		// Once the app is an admin, clicking the row opens the system settings page by class name
		// instead of sending the add-admin request.
		assertEquals("com.android.settings.DeviceAdminAdd",
				shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		adminBroadcast(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED);
		assertFalse(config.isDeviceAdmin());
	}

	@Test
	public void timeoutDialogsSaveTheChosenSecondsAndTheSystemLockRowOpensThePasswordSettings() throws Exception {
		SettingsActivity2 more = openMoreSettings().get();
		ListView list = settingsList(more);

		click(list, 13);
		AlertDialog echo = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) echo.findViewById(R.id.durationBar)).setProgress(30);
		// The slider starts at 15 s, so progress 30 shows 15 + 30 = 45 s.
		assertEquals("45s", ((TextView) echo.findViewById(R.id.durationTextView)).getText().toString());
		pressButton(echo, DialogInterface.BUTTON_POSITIVE);
		assertEquals(45, config.getEchoDuration());
		// The row's subtitle keeps a trailing space after the value.
		assertEquals("45s ", subtitle(list, 13));

		click(list, 14);
		AlertDialog system = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.setting_duration_define), shadowOf(system).getTitle());
		((SeekBar) system.findViewById(R.id.durationBar)).setProgress(45);
		pressButton(system, DialogInterface.BUTTON_POSITIVE);
		// Progress 45 gives 15 + 45 = 60 s, which is also written to the system as 60000 ms.
		assertEquals(60, config.getSystemDuration());
		assertEquals(60000, Settings.System.getInt(more.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
		assertEquals("60s ", subtitle(list, 14));

		// Cancel keeps the old value.
		click(list, 13);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) again.findViewById(R.id.durationBar)).setProgress(0);
		pressButton(again, DialogInterface.BUTTON_NEGATIVE);
		// Cancel leaves the earlier 45 s in place even though the slider was moved to 0.
		assertEquals(45, config.getEchoDuration());

		click(list, 9);
		// The password row first asks for confirmation, and only the positive button opens the
		// system password screen.
		pressButton(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(more).getNextStartedActivity().getAction());
	}

	@Test
	public void helpRowsOpenTheirLinksAndMail() throws Exception {
		SettingsActivity2 more = openMoreSettings().get();
		ListView list = settingsList(more);
		ShadowActivity shadow = shadowOf(more);
		// The device has a browser for the web pages.
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		// Without an activity for http and https VIEW intents, the rows would have nothing to
		// resolve their links to.
		shadowOf(more.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		web.addDataScheme("https");
		shadowOf(more.getPackageManager()).addIntentFilterForActivity(browser, web);

		click(list, 30);
		assertEquals("http://translate.example/project/app", shadow.getNextStartedActivity().getDataString());
		click(list, 16);
		assertEquals("http://app.example/post/94481431671/common-questions", shadow.getNextStartedActivity().getDataString());
		click(list, 34);
		Intent privacy = shadow.getNextStartedActivity();
		click(list, 35);
		Intent terms = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("https", terms.getData().getScheme());
		// The privacy and terms rows open different web addresses.
		assertNotEquals(privacy.getData(), terms.getData());

		click(list, 6);
		Intent chooser = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail intent is wrapped in a chooser and carried as EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("support@app.example", mail.getData().getSchemeSpecificPart());
		// The subject starts with the title, then " - 1.0 ", then more text, so only the prefix is
		// checked.
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(
				more.getString(R.string.setting_support_email_title) + " - 1.0 "));

		click(list, 38);
		assertEquals(more.getString(R.string.setting_user_removed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void timeoutSlidersRunFromFifteenSecondsToTheirMaximum() throws Exception {
		config.setEchoDuration(10);
		config.setSystemDuration(600);
		SettingsActivity2 more = openMoreSettings().get();
		ListView list = settingsList(more);

		// The lock screen timeout runs 15..60 s; a stored value below 15 is shown until moved.
		click(list, 13);
		AlertDialog echo = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = (SeekBar) echo.findViewById(R.id.durationBar);
		// A stored 10 is below the 15 s floor, so the slider sits at 0 while the label still shows
		// 10s.
		assertEquals(0, bar.getProgress());
		assertEquals("10s", ((TextView) echo.findViewById(R.id.durationTextView)).getText().toString());
		// Progress is clamped to the bar's maximum, which maps to 60 s.
		bar.setProgress(1000);
		pressButton(echo, DialogInterface.BUTTON_POSITIVE);
		assertEquals(60, config.getEchoDuration());

		// The system timeout runs 15..300 s, widened to keep a longer stored value reachable.
		click(list, 14);
		AlertDialog system = ShadowAlertDialog.getLatestAlertDialog();
		bar = (SeekBar) system.findViewById(R.id.durationBar);
		// The stored 600 exceeds the usual range, so the maximum here is 600 and the stored value
		// is shown at 600 - 15 = 585.
		assertEquals(600, bar.getMax());
		assertEquals(585, bar.getProgress());
		pressButton(system, DialogInterface.BUTTON_NEGATIVE);
		config.setSystemDuration(120);
		click(list, 14);
		system = ShadowAlertDialog.getLatestAlertDialog();
		bar = (SeekBar) system.findViewById(R.id.durationBar);
		// With 120 stored, the maximum is 285 (300 - 15) and the progress is 120 - 15 = 105.
		assertEquals(285, bar.getMax());
		assertEquals(105, bar.getProgress());
		bar.setProgress(0);
		pressButton(system, DialogInterface.BUTTON_POSITIVE);
		// Progress 0 saves the 15 s floor.
		assertEquals(15, config.getSystemDuration());
	}

	// --- helpers ---

	/** Launcher with access granted (it starts the service), then the settings' more row. */
	private ActivityController<SettingsActivity2> openMoreSettings() throws Exception {
		LockScreenServiceLegacy.hasPermission = true;
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The service is created from the intent the launcher actually sent, so it runs for the
		// rest of the test.
		Intent start = shadowOf(launcher).getNextStartedService();
		service = createService(start);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		ActivityController<SettingsActivity2> controller = Robolectric.buildActivity(SettingsActivity2.class, openSettingsRow(settings, MORE)).setup();
		// Setup work is let finish before the recorder registers, so none of it reaches
		// screenActions.
		ShadowLooper.idleMainLooper();
		BusProvider.getInstance().register(events);
		return controller;
	}

	/**
	 * The admin state change the system delivers to the app's device admin receiver (this host
	 * registers no manifest receivers, so it is handed over as the system does).
	 */
	private static void adminBroadcast(String action) {
		// The explicit component matches what the system would address to the receiver.
		new EchoAdminReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(action)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), EchoAdminReceiver.class)));
		ShadowLooper.idleMainLooper();
	}

	/** The on-screen row of the setting with this id. */
	private static View row(ListView list, int settingId) {
		// Without a layout pass there are no child rows to return.
		layOut(list);
		for (int i = 0; i < list.getCount(); i++) {
			// The row is matched by SettingItem id, so the tests do not depend on which rows the
			// device shows, such as the immersive mode row.
			if (((SettingItem) list.getItemAtPosition(i)).id == settingId) {
				// The adapter position is turned into a child index; a row off screen has no
				// child.
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		// If the id is missing, the test fails with the id in the message.
		throw new AssertionError("no row " + settingId);
	}

	private static void click(ListView list, int settingId) {
		View row = row(list, settingId);
		// The child view is turned back into its adapter position for performItemClick.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		// Work the click posts, such as dialogs, toasts and bus events, runs before the caller
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	private static CheckBox checkBox(ListView list, int settingId) {
		return (CheckBox) row(list, settingId).findViewById(R.id.checkBox);
	}

	private static String subtitle(ListView list, int settingId) {
		return ((TextView) row(list, settingId).findViewById(R.id.subtitleView)).getText().toString();
	}
}
