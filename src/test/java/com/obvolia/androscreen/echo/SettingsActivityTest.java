/*
 * Drives the main settings screen under Robolectric the way a user reaches it. openSettings grants
 * notification access, starts the launcher and builds SettingsActivity from the intent the
 * launcher sends, and also creates the service the launcher asks for when startService is set.
 * Clicks go through ListView item clicks on laid-out rows, each followed by idling the main looper
 * so that posted work, dialogs and results are done before the asserts. Results from child screens
 * come back through returnResult, which wraps the delivery in pause and resume. The shared Config,
 * the bus recorder and the static Billing.OWNED purchase list carry state across steps, so
 * tearDown destroys the service and empties the purchases.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.createService;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.layOut;
import static com.obvolia.androscreen.echo.TestSupport.settingsList;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.obvolia.androscreen.echo.security.Point;
import com.obvolia.androscreen.echo.security.SettingPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Purchase;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	// Row positions of SettingsActivity's list, in the order onCreate adds them.
	private static final int USE_ECHO = 0, UPGRADE = 1, STATS = 3, MANAGE_APPS = 4, SECURITY = 5,
			WALLPAPER = 6, SNOOZED = 7, MORE = 8, RATE = 10, SHARE = 11;

	/**
	 * Records bus posts; tests read its screenActions list and its wallpapers count.
	 */
	@Rule
	public final TestSupport.BusEvents events = new TestSupport.BusEvents();
	private Config config;
	/**
	 * Read by openSettings: when true, the service the launcher starts is created as well.
	 */
	private boolean startService;
	/**
	 * Stays null unless startService was set; tearDown destroys it.
	 */
	private ServiceController<? extends LockScreenServiceLegacy> service;

	@Before
	public void setUp() throws Exception {
		config = App.get().getConfig();
	}

	@After
	public void tearDown() throws Exception {
		destroyService(service);
		// Purchases placed here are what the store reports as owned, so leftovers would make the
		// next test premium.
		Billing.OWNED.clear();
	}

	@Test
	public void lockScreenTurnsOffWithoutPatternAndOnlyAfterAConfirmedPattern() throws Exception {
		// Must be set before openSettings, which reads it.
		startService = true;
		ActivityController<SettingsActivity> settings = openSettings();
		ListView list = settingsList(settings.get());
		assertTrue(config.shouldLockScreenActivate());
		assertTrue(rowCheckBox(list, USE_ECHO).isChecked());

		// Without a pattern each click flips the setting and the checkbox straight away and posts
		// one screen action per flip.
		click(list, USE_ECHO);
		assertFalse(config.shouldLockScreenActivate());
		assertFalse(rowCheckBox(list, USE_ECHO).isChecked());
		click(list, USE_ECHO);
		assertTrue(config.shouldLockScreenActivate());
		assertEquals(Arrays.asList(5, 6), events.screenActions);

		// With a pattern, turning off first asks for it; backing out keeps the lock screen on.
		List<Point> pattern = Arrays.asList(new Point(0, 0), new Point(1, 0), new Point(2, 0));
		config.setSecurity(pattern);
		// Cleared so that later asserts count only the actions from the pattern-protected
		// turn-off.
		events.screenActions.clear();
		click(list, USE_ECHO);
		// Still on: the click only asks for the pattern by starting the security screen for a
		// result.
		assertTrue(config.shouldLockScreenActivate());
		ShadowActivity.IntentForResult ask = shadowOf(settings.get()).getNextStartedActivityForResult();
		assertEquals(SecurityActivity.class.getName(), ask.intent.getComponent().getClassName());
		assertNotNull(ask.intent.getStringExtra("EXTRA_MESSAGE"));
		SecurityActivity backedOut = Robolectric.buildActivity(SecurityActivity.class, ask.intent).setup().get();
		// Backing out finishes the pattern screen without a confirmed pattern.
		backedOut.onBackPressed();
		returnResult(settings, ask, backedOut);
		assertTrue(config.shouldLockScreenActivate());

		// A wrong pattern keeps the screen open; the right one turns the lock screen off.
		click(list, USE_ECHO);
		ask = shadowOf(settings.get()).getNextStartedActivityForResult();
		SecurityActivity confirm = Robolectric.buildActivity(SecurityActivity.class, ask.intent).setup().get();
		SettingPatternView grid = (SettingPatternView) confirm.findViewById(R.id.patternView);
		// Same number of cells as the saved pattern, but running down a column instead of along
		// the row.
		draw(grid, new Point(0, 0), new Point(0, 1), new Point(0, 2));
		assertFalse(confirm.isFinishing());
		draw(grid, pattern.toArray(new Point[0]));
		assertTrue(confirm.isFinishing());
		returnResult(settings, ask, confirm);
		assertFalse(config.shouldLockScreenActivate());
		assertFalse(rowCheckBox(list, USE_ECHO).isChecked());
		// Only the confirmed turn-off posted, and it is the same action as the first plain
		// turn-off.
		assertEquals(Arrays.asList(5), events.screenActions);
	}

	@Test
	@org.robolectric.annotation.Config(shadows = SystemWallpaperShadow.class)
	public void wallpaperChoicesGoToConfigAndTheBus() throws Exception {
		SettingsActivity settings = openSettings().get();
		ListView list = settingsList(settings);

		// Option indexes follow the wallpaper dialog's list: 2 and 3 give built-in wallpapers 0
		// and 1, 4 the color, 0 the gallery and 1 the system wallpaper.
		chooseWallpaper(list, 2);
		assertEquals(0, config.getDefaultWallpaper());
		assertTrue(config.shouldDarkenBackground());
		chooseWallpaper(list, 3);
		assertEquals(1, config.getDefaultWallpaper());
		// Each choice so far has posted one wallpaper event.
		assertEquals(2, events.wallpapers);

		chooseWallpaper(list, 4);
		assertTrue(config.getUseColorWallpaper());
		assertNull(config.getWallpaperURI());
		assertEquals(3, events.wallpapers);

		// A custom picture comes from the gallery pick.
		chooseWallpaper(list, 0);
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// RESULT_OK with the picture's URI as data plays the gallery's answer.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertEquals(picture.toString(), config.getWallpaperURI());
		assertFalse(config.getUseSystemWallpaper());
		assertFalse(config.getUseColorWallpaper());
		assertEquals(settings.getString(R.string.setting_changes_saved), ShadowToast.getTextOfLatestToast());
		// The gallery pick raises the count by two, from 3 to 5.
		assertEquals(5, events.wallpapers);

		// The launcher's wallpaper, once the system has one.
		android.app.WallpaperManager.getInstance(settings).setBitmap(
				android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888));
		// Taking the system wallpaper also clears the stored picture URI.
		chooseWallpaper(list, 1);
		assertTrue(config.getUseSystemWallpaper());
		assertNull(config.getWallpaperURI());
		assertEquals(6, events.wallpapers);
	}

	@Test
	public void rowsOpenTheirScreensAndIntents() throws Exception {
		ActivityController<SettingsActivity> controller = openSettings();
		SettingsActivity settings = controller.get();
		ListView list = settingsList(settings);
		ShadowActivity shadow = shadowOf(settings);

		// Paired by index with screens: each row must start the screen at the same index.
		int[] rows = { STATS, MANAGE_APPS, SECURITY, SNOOZED, MORE };
		Class<?>[] screens = { SettingsStatsActivity.class, ManageAppsActivity.class, SecurityActivity.class,
				SnoozeActivity.class, SettingsActivity2.class };
		for (int i = 0; i < rows.length; i++) {
			click(list, rows[i]);
			// getNextStartedActivity takes the intent off the recorded queue, so each pass sees
			// only its own click.
			assertEquals(screens[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}

		click(list, RATE);
		Intent rate = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store page is opened by the app's package name.
		assertEquals("market://details?id=com.obvolia.androscreen.echo", rate.getDataString());

		click(list, SHARE);
		Intent share = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(settings.getString(R.string.setting_share_email), share.getStringExtra(Intent.EXTRA_TEXT));

		// Access granted: no button. Access withdrawn: the button shows and opens the access settings.
		Button warning = (Button) settings.findViewById(R.id.warningButton);
		assertEquals(View.GONE, warning.getVisibility());
		LockScreenServiceLegacy.hasPermission = false;
		// Visibility is checked again on resume, so pausing and resuming shows the button once
		// access is withdrawn.
		controller.pause().resume();
		assertEquals(View.VISIBLE, warning.getVisibility());
		// performClick returns true only when a click listener is set.
		assertTrue(warning.performClick());
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadow.getNextStartedActivity().getAction());
	}

	@Test
	public void upgradeEndsUnpaidAndThePremiumFlagFollowsTheStore() throws Exception {
		// An install older than the week gets the promotion offer first; the store does not sell,
		// and no promotion popup follows.
		Application app = RuntimeEnvironment.getApplication();
		// Moves the first install 8 days back: 8 * 24 * 3600 * 1000L is 691,200,000 ms, past the
		// week.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
				ShadowSystem.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
		ActivityController<SettingsActivity> controller = openSettings();
		ListView list = settingsList(controller.get());
		click(list, UPGRADE);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// The offer's message marks the promotion path that older installs take.
		assertEquals(controller.get().getString(R.string.upgrade_eligible), shadowOf(offer).getMessage());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the purchase flow's posted work run before looking for a new dialog.
		ShadowLooper.idleMainLooper();
		// Still the same dialog: the failed purchase opened no promotion popup.
		assertSame(offer, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(config.hasUpgradedToPremium());
		// The row keeps the unpaid subtitle and an unticked box.
		assertEquals(controller.get().getString(R.string.setting_upgrade_premium_subtitle), rowSubtitle(list, UPGRADE));
		assertFalse(rowCheckBox(list, UPGRADE).isChecked());

		// A purchase the store reports is taken on the next start, and dropped when it is gone.
		controller.pause().stop().destroy();
		// A purchased premium_no_ads item is the store's record of the upgrade.
		Billing.OWNED.add(new Purchase("premium_no_ads", Purchase.State.PURCHASED));
		controller = openSettings();
		assertTrue(config.hasUpgradedToPremium());
		list = settingsList(controller.get());
		assertEquals(controller.get().getString(R.string.setting_upgrade_premium_purchased), rowSubtitle(list, UPGRADE));
		assertTrue(rowCheckBox(list, UPGRADE).isChecked());
		controller.pause().stop().destroy();
		Billing.OWNED.clear();
		openSettings();
		// Emptying the store's list turns the flag back off on the next start.
		assertFalse(config.hasUpgradedToPremium());
	}

	@Test
	public void upgradePromptStartsThePurchaseAndAYoungInstallGetsThePromotion() throws Exception {
		// The app is a day old: no promotion offer, the plain purchase fails and the promotion shows.
		Application app = RuntimeEnvironment.getApplication();
		// A day back is 86,400,000 ms, inside the week.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
				ShadowSystem.currentTimeMillis() - 24 * 3600 * 1000L;
		// The extra asks the screen to start an upgrade on creation; the new-task flag matches a
		// start from outside an activity.
		Intent prompt = new Intent(app, SettingsActivity.class).putExtra("EXTRA_MESSAGE", "_isUpgrade_")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, prompt).setup();
		SettingsActivity settings = controller.get();
		// The upgrade runs from posted work, so the looper is idled before reading dialogs.
		ShadowLooper.idleMainLooper();
		AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(promo);
		assertEquals(settings.getString(R.string.upgrade_promo_title), shadowOf(promo).getTitle());
		assertFalse(config.hasUpgradedToPremium());

		// The same prompt while the screen is open starts it again.
		promo.dismiss();
		// Clears the recorded latest dialog, so the next assert passes only if a new one shows.
		ShadowAlertDialog.reset();
		// newIntent hands the prompt to the screen that is already running.
		controller.newIntent(prompt);
		ShadowLooper.idleMainLooper();
		assertEquals(settings.getString(R.string.upgrade_promo_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	// --- helpers ---

	/** Opens the settings as the launcher does with notification access granted. */
	private ActivityController<SettingsActivity> openSettings() throws Exception {
		LockScreenServiceLegacy.hasPermission = true;
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		if (startService) {
			// Takes the service intent the launcher started and creates that service from it.
			Intent start = shadowOf(launcher).getNextStartedService();
			service = createService(start);
		}
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		// The launcher must route to the settings screen, and its own intent is reused so that any
		// extras carry over.
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		// Runs the work the screen posts while starting before any test inspects it.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	private static View row(ListView list, int position) {
		// Lays the list out so children exist; getChildAt takes an index among visible children,
		// hence the offset by the first visible position.
		layOut(list);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void click(ListView list, int position) {
		// Goes through the list's item click path with the real row view, position and id, then
		// runs posted work.
		list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
		ShadowLooper.idleMainLooper();
	}

	private static CheckBox rowCheckBox(ListView list, int position) {
		return (CheckBox) row(list, position).findViewById(R.id.checkBox);
	}

	private static String rowSubtitle(ListView list, int position) {
		return ((TextView) row(list, position).findViewById(R.id.subtitleView)).getText().toString();
	}

	private static void chooseWallpaper(ListView list, int option) {
		click(list, WALLPAPER);
		// clickOnItem picks the given index in the dialog's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
		ShadowLooper.idleMainLooper();
	}

	/** Draws the cells in order on the pattern grid with one finger. */
	private static void draw(SettingPatternView grid, Point... cells) {
		// Measured and laid out at a fixed 480 by 800 so the cells have positions before any touch
		// arrives.
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		// Touches aim at cell centres: cell (x, y) is hit at x * CELL_LEN + half, y * CELL_LEN +
		// half, so with a CELL_LEN of 160, cell (2, 0) is hit at (400, 80).
		int half = grid.CELL_LEN / 2;
		// The finger goes down on cell (0, 0); both patterns drawn here begin there.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, half, half, 0));
		for (Point cell : cells) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE,
					cell.x * grid.CELL_LEN + half, cell.y * grid.CELL_LEN + half, 0));
		}
		Point last = cells[cells.length - 1];
		// Lifting on the last cell ends the pattern.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP,
				last.x * grid.CELL_LEN + half, last.y * grid.CELL_LEN + half, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Hands the finished screen's result back to the settings, as the system does. */
	private static void returnResult(ActivityController<SettingsActivity> settings,
			ShadowActivity.IntentForResult request, Activity finished) {
		ShadowActivity done = shadowOf(finished);
		// Pause, result, resume follows the order in which an activity gets a result back, so both
		// the result handling and the resume code run.
		settings.pause();
		shadowOf(settings.get()).receiveResult(request.intent, done.getResultCode(), done.getResultIntent());
		settings.resume();
		ShadowLooper.idleMainLooper();
	}
}
