/*
 * Robolectric tests that drive the lock screen overlay through hand-built touch events, broadcasts
 * and bus posts, then check list rows, stored entries, the classifier and scheduled alarms. Each
 * test starts the service through start(), which records the ServiceController in controller;
 * overlay(), list(), row() and the gesture helpers all read that service's screenOverlay, and
 * tearDown destroys it. setUp pins the wall clock to NOW and clears the classifier, the media-key
 * log and any phone session, so each test's assertions depend only on what it does itself.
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
import static com.obvolia.androscreen.echo.TestSupport.notification;
import static com.obvolia.androscreen.echo.TestSupport.resetClassifier;
import static com.obvolia.androscreen.echo.TestSupport.statusBarNotification;
import static com.obvolia.androscreen.echo.TestSupport.waitForBackgroundTasks;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.bus.WallpaperBus;
import com.obvolia.androscreen.echo.classifiers.Classifier;
import com.obvolia.androscreen.echo.classifiers.EchoClassifier;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.security.Point;
import com.obvolia.androscreen.echo.security.ScreenPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSessionManager;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The overlay's own views: rows, unlock and camera gestures, the pattern, music, battery and wallpaper. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1600dp", shadows = LockScreenOverlayTest.Player.class)
public class LockScreenOverlayTest {
	/** 2024-03-09, ten past the hour. */
	private static final long NOW = 1710000600000L;

	/** A music player's session: it handles transport controls and keeps the media keys it gets. */
	@Implements(MediaController.class)
	public static class Player extends ShadowMediaController {
		/**
		 * Static, so each shadowed controller in a test appends here; setUp clears it before every
		 * test.
		 */
		static final List<Integer> keys = new ArrayList<Integer>();

		/**
		 * Reports transport-control handling for every controller, whatever its session.
		 */
		@Implementation
		protected long getFlags() {
			return MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS;
		}

		@Implementation
		protected boolean dispatchMediaButtonEvent(KeyEvent event) {
			// Only ACTION_DOWN codes are kept, so one button click counts once even if it sends
			// both a down and an up event.
			if (event.getAction() == KeyEvent.ACTION_DOWN) keys.add(event.getKeyCode());
			// Returning true reports the key as handled.
			return true;
		}
	}

	/**
	 * The Robolectric application of the current test; context, package manager, alarms and
	 * broadcasts all come from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by start() to the service in use; tests that restart the service overwrite it, and
	 * tearDown destroys whichever one it holds last.
	 */
	private ServiceController<? extends LockScreenServiceLegacy> controller;

	@Before
	public void setUp() throws Exception {
		endPhoneSession(); // none left by another test
		// Pins the wall clock to NOW, the same post time sbn() gives every notification, so
		// reminder alarms can be compared against a known instant.
		SystemClock.setCurrentTimeMillis(NOW);
		// Gives the system a known 60000 ms screen-off timeout before the service starts.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		// Resets the classifier before each test; probability() readings below are compared with
		// the state it leaves.
		resetClassifier();
		// The media keys from an earlier test would otherwise appear in this test's list
		// comparison.
		Player.keys.clear();
		// Gives every media source a 300 ms length and no preparation delay, so the unlock sound
		// can prepare and play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0)); // the unlock sound
	}

	@After
	public void tearDown() throws Exception {
		// Destroys whichever service start() or a restart left in controller.
		destroyService(controller);
		endPhoneSession();
	}

	// A swipe right dismisses a row (system notification cancelled, classifier taught, row
	// deleted); a tap opens the notification's intent and unlocks. Both on rows restored by a
	// restarted service.
	@Test
	public void swipeRightDismissesARowAndTapOpensOne() throws Exception {
		// The static access flag is set before start, so the service starts as one with
		// notification access.
		LockScreenServiceLegacy.hasPermission = true;
		// Priority-group entries show as their own titled rows, which is what lets
		// row("Newsletter") and row("Anna") find them.
		App.get().getConfig().setUserDefinedGroup("com.example.mail", NotificationEntryGroup.GROUPING_TYPE_PRIORITY);
		StatusBarNotification news = sbn("com.example.mail", 1, "Newsletter", "Weekly digest");
		StatusBarNotification mail = sbn("com.example.mail", 2, "Anna", "Call me");
		// A distinct extra, thread 7, is checked after the tap to prove this exact intent was
		// launched.
		mail.getNotification().contentIntent = PendingIntent.getActivity(app, 0,
				new Intent(Intent.ACTION_VIEW).setPackage("com.example.mail").putExtra("thread", 7), 0);
		LockScreenServiceLegacy service = start(LockScreenService.class);
		service.onNotificationPosted(news);
		service.onNotificationPosted(mail);
		// The rows acted on below must belong to the second service, built after this one is gone.
		controller.destroy();
		ActiveAndroid.initialize(app); // as the restarted process does
		service = start(LockScreenService.class, news, mail); // the notifications are still up
		screenOff();
		// Baseline probability of the mail feature under "not important", read before the
		// dismissal teaches the classifier.
		double before = probability("com+example+mail", false);

		// Worked example: with list width W, the swipe starts at W/2, moves 0.6 W to the right
		// over 500 ms, and is released there.
		swipe(row("Newsletter"), 0.6f, 500);
		assertFalse(rowTitles().contains("Newsletter"));
		// Two notifications were active; one left means the dismissed row's system notification
		// was cancelled.
		assertEquals(1, service.getActiveNotifications().length);
		assertNull(new Select().from(NotificationEntry.class).where("title = ?", "Newsletter").executeSingle());
		// A rise above the baseline shows the dismissal was taught to the classifier as not
		// important.
		assertTrue(probability("com+example+mail", false) > before);

		clickRow("Anna");
		// The started activity carries the thread extra set on Anna's content intent.
		assertEquals(7, shadowOf(app).getNextStartedActivity().getIntExtra("thread", 0));
		// Leaves time for the unlock that follows the tap before the overlay is checked.
		idle(500);
		assertFalse(overlay().isShown());
	}

	// A long swipe left labels the app: the row leaves list and store, the app's other rows
	// and its next notification go to the chosen group, the classifier learns; swipes leave no
	// swipe colour behind; a long press offers a reminder, which waits for its alarm an hour later.
	@Test
	public void longSwipeLeftLabelsTheAppAndLongPressSetsAReminder() throws Exception {
		// Both apps start in the priority group, so Report, Minutes and Sale each show as a titled
		// row.
		App.get().getConfig().setUserDefinedGroup("com.example.mail", NotificationEntryGroup.GROUPING_TYPE_PRIORITY);
		App.get().getConfig().setUserDefinedGroup("com.example.shop", NotificationEntryGroup.GROUPING_TYPE_PRIORITY);
		LockScreenServiceLegacy service = start(LockScreenService.class);
		service.onNotificationPosted(sbn("com.example.mail", 1, "Report", "Numbers for Q1"));
		service.onNotificationPosted(sbn("com.example.mail", 2, "Minutes", "From Monday"));
		service.onNotificationPosted(sbn("com.example.shop", 1, "Sale", "Ends today"));
		screenOff();
		double before = probability("com+example+mail", false);

		// A left swipe of 0.8 of the width passes the label mark; the dialog it opens is added as
		// the overlay's last child.
		swipe(row("Report"), -0.8f, 500);
		ViewGroup dialog = (ViewGroup) lastChild();
		assertTrue(dialog instanceof ClassifyDialog);
		// Choosing work moves the app's group, which the next assertions check in config, list and
		// store.
		dialog.findViewById(R.id.classify_work).performClick();
		idle(100);
		assertEquals(NotificationEntryGroup.GROUPING_TYPE_WORK, App.get().getConfig().getUserDefinedGroup("com.example.mail"));
		assertFalse(lastChild() instanceof ClassifyDialog);
		String work = NotificationEntryGroup.getStringByCategory(NotificationEntryGroup.CATEGORY_WORK, app);
		// Expected list after labelling: the priority header, Sale, the two built-in entries, then
		// the new work group row, with Report and Minutes no longer listed by title.
		assertEquals(Arrays.asList("Priority", "Sale", "Notification access needed", "Welcome to Echo", work), rowTitles());
		assertEquals("1", groupSize(work)); // Minutes moved, Report gone
		assertNull(new Select().from(NotificationEntry.class).where("title = ?", "Report").executeSingle());
		assertTrue(probability("com+example+mail", false) > before);
		// A later mail notification must follow the app's new group, raising the work row's count
		// from "1" to "2".
		service.onNotificationPosted(sbn("com.example.mail", 3, "Agenda", "For Friday"));
		idle(100);
		assertEquals("2", groupSize(work));

		// Swipes keep no colour: one to the reminder dialog (closed), one past the label mark and
		// back, one dismissal.
		swipe(row("Sale"), -0.4f, 500);
		// The -0.4 swipe above stops short of the label mark and opens the reminder dialog as the
		// last child; clicking it closes the dialog before the next gesture.
		lastChild().performClick();
		View welcome = row("Welcome to Echo");
		// A hand-built swipe on the welcome row: x starts at half the width, reaches 0.4 W and
		// then 0.8 W to the left, past the label mark, and comes back to 0.1 W before release. No
		// ClassifyDialog may follow.
		float y = welcome.getTop() + welcome.getHeight() / 2f, x = list().getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(list(), MotionEvent.ACTION_DOWN, t, t, x, y);
		touch(list(), MotionEvent.ACTION_MOVE, t, t + 200, x - 0.4f * list().getWidth(), y);
		touch(list(), MotionEvent.ACTION_MOVE, t, t + 400, x - 0.8f * list().getWidth(), y);
		touch(list(), MotionEvent.ACTION_MOVE, t, t + 600, x - 0.1f * list().getWidth(), y);
		touch(list(), MotionEvent.ACTION_UP, t, t + 700, x - 0.1f * list().getWidth(), y);
		// A plain dismissal, the third kind of swipe whose colour must not stay behind.
		swipe(row("Notification access needed"), 0.6f, 500);
		assertFalse(rowTitles().contains("Notification access needed"));
		assertFalse(lastChild() instanceof ClassifyDialog);
		// Only rows whose holder has an entry are checked; group headers are skipped.
		for (int i = 0; i < list().getChildCount(); i++) {
			Object holder = list().getChildAt(i).getTag();
			if (holder instanceof NotificationListViewCustomAdapter.ItemViewHolder && ((NotificationListViewCustomAdapter.ItemViewHolder) holder).entry != null) {
				// Every entry row must be back on the same background colour, with no swipe tint
				// left.
				assertEquals(0x59000000, ((ColorDrawable) list().getChildAt(i).getBackground()).getColor());
			}
		}

		// A press held past the long-press time on the Sale row opens the option dialog.
		longPress(row("Sale"));
		assertTrue(lastChild() instanceof OptionDialog);
		// Reminder first, then the one-hour choice from the dialog that replaces the options.
		lastChild().findViewById(R.id.reminderBtn).performClick();
		lastChild().findViewById(R.id.notification_reminder_hour).performClick();
		idle(500);
		assertFalse(rowTitles().contains("Sale"));
		NotificationEntry sale = new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.shop").executeSingle();
		// The stored entry keeps its row data but now waits with the hour bounce status.
		assertEquals(NotificationEntry.STATUS_TO_BOUNCE_HOUR, sale.status);
		ShadowAlarmManager.ScheduledAlarm alarm = bounceAlarm();
		// The reminder alarm carries bounce_type 3, the value the service test broadcasts to bring
		// an hour reminder back.
		assertEquals(3, shadowOf(alarm.operation).getSavedIntent().getIntExtra("bounce_type", -1));
		// The trigger must be within one minute of now + 3600000 ms.
		assertTrue(Math.abs(alarm.triggerAtTime - ShadowSystem.currentTimeMillis() - 3600 * 1000L) < 60 * 1000);
	}

	// A swipe right unlocks; a swipe up on the camera icon opens the camera and then unlocks.
	@Test
	public void swipeRightUnlocksAndSwipeUpOnTheCameraOpensIt() throws Exception {
		// A resolvable capture activity; with it the camera stub is visible, as checked below.
		registerCamera();
		start(LockScreenService.class);
		screenOff();

		// A 300 px drag to the right over 600 ms on the moveable layout, enough to unlock without
		// a fling.
		drag(moveable(), 300, 0, 600);
		// Waits out the unlock before checking that the overlay is hidden.
		idle(400);
		assertFalse(overlay().isShown());

		// A second screen off brings the overlay back for the camera gesture.
		screenOff();
		View camera = overlay().findViewById(R.id.viewStubCamera);
		assertEquals(View.VISIBLE, camera.getVisibility());
		// The camera icon is dragged 300 px upward.
		drag(camera, 0, -300, 600);
		// The capture activity was registered for ACTION_IMAGE_CAPTURE, but the started intent is
		// the still-image camera action.
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app).getNextStartedActivity().getAction());
		// The unlock after the camera opens needs up to two seconds of looper time.
		idle(2000);
		assertFalse(overlay().isShown());
	}

	// With a pattern set, the swipe shows the pattern; a wrong one keeps the screen locked,
	// the right one unlocks.
	@Test
	public void withAPatternTheSwipeAsksForItAndOnlyTheRightOneUnlocks() throws Exception {
		// The stored pattern is three points along the top row; drawPattern reads cells as
		// (column, row), so the right drawing is (0,0), (1,0), (2,0).
		App.get().getConfig().setSecurity(Arrays.asList(new Point(0, 0), new Point(1, 0), new Point(2, 0)));
		start(LockScreenService.class);
		screenOff();

		// Instead of unlocking, the swipe must reveal the security layout.
		drag(moveable(), 300, 0, 600);
		idle(400);
		assertTrue(overlay().isShown());
		assertEquals(View.VISIBLE, overlay().findViewById(R.id.securityLayout).getVisibility());

		ScreenPatternView pattern = (ScreenPatternView) overlay().findViewById(R.id.screenPatternView);
		// Wrong pattern: down column 0 instead of along row 0.
		drawPattern(pattern, new int[][] { { 0, 0 }, { 0, 1 }, { 0, 2 } });
		// Long enough for any handling of the wrong pattern to finish; the overlay must still be
		// shown.
		idle(1500);
		assertTrue(overlay().isShown());

		// The right pattern matches the stored points, and the overlay hides within 100 ms.
		drawPattern(pattern, new int[][] { { 0, 0 }, { 1, 0 }, { 2, 0 } });
		idle(100);
		assertFalse(overlay().isShown());
	}

	// The player's state shows the music dialog with its title; its buttons become media keys.
	@Test
	public void playingMusicShowsTheDialogAndItsButtonsSendMediaKeys() throws Exception {
		start(LockScreenService.class);
		// A controller for a fresh session token; the Player shadow configured on the class
		// handles its flags and media keys.
		MediaController player = new MediaController(app, new MediaSession(app, "player").getSessionToken());
		ShadowMediaController playerShadow = Shadow.extract(player);
		// Registering the controller with the session manager lets the service find it among
		// active sessions.
		ShadowMediaSessionManager sessions = Shadow.extract(app.getSystemService(Context.MEDIA_SESSION_SERVICE));
		sessions.addController(player);
		// Screen off then on brings up the overlay in the state the music callbacks expect.
		screenOff();
		screenOn();

		// The title is sent first and the playing state second; the dialog must show with that
		// title.
		playerShadow.executeOnMetadataChanged(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, "Blue in Green").build());
		playerShadow.executeOnPlaybackStateChanged(playing(PlaybackState.STATE_PLAYING));
		idle(100);
		View dialog = overlay().findViewById(R.id.musicDialog);
		assertNotNull(dialog);
		assertEquals("Blue in Green", ((TextView) dialog.findViewById(R.id.musicTitleView)).getText().toString());
		// While the music dialog shows, the header wrapper is hidden.
		assertEquals(View.GONE, overlay().findViewById(R.id.headerWrapper).getVisibility());

		// Next, then play while playing: the recorded keys must be NEXT followed by PAUSE, one per
		// click.
		dialog.findViewById(R.id.musicNextButton).performClick();
		dialog.findViewById(R.id.musicPlayButton).performClick();
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PAUSE), Player.keys);

		// Unlocked, the dialog goes; the next lock shows it again for the player still playing, with
		// nothing re-sent; paused while unlocked, the lock after shows none.
		BusProvider.getInstance().post(new ScreenBus(0));
		idle(100);
		// ScreenBus(0), the event other tests use to hide the overlay, also removes the music
		// dialog.
		assertNull(overlay().findViewById(R.id.musicDialog));
		// Relocking without any new callback must rebuild the dialog from the player's last known
		// title and state.
		screenOff();
		screenOn();
		idle(100);
		dialog = overlay().findViewById(R.id.musicDialog);
		assertNotNull(dialog);
		assertEquals("Blue in Green", ((TextView) dialog.findViewById(R.id.musicTitleView)).getText().toString());
		BusProvider.getInstance().post(new ScreenBus(0));
		// The pause arrives while unlocked; the next lock must show no dialog.
		playerShadow.executeOnPlaybackStateChanged(playing(PlaybackState.STATE_PAUSED));
		screenOff();
		screenOn();
		idle(100);
		assertNull(overlay().findViewById(R.id.musicDialog));
	}

	// The battery broadcast sets icon and percent; the built-in wallpaper blurs while
	// notifications show and is darkened on request; the colour wallpaper; immersive flags; fast launch.
	@Test
	@org.robolectric.annotation.Config(shadows = SystemWallpaperShadow.class)
	public void batteryWallpaperFlagsAndFastLaunch() throws Exception {
		// Runs with SystemWallpaperShadow, set on this test's configuration, in addition to the
		// class's Player shadow.
		start(LockScreenService.class);
		screenOff();
		ImageView battery = (ImageView) overlay().findViewById(R.id.batteryIcon);
		TextView percent = (TextView) overlay().findViewById(R.id.batteryPercent);

		// Both broadcasts go out before the idle, so the sticky level 20 and discharging status
		// are in place whichever one the overlay reacts to.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 20)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
		idle(100);
		// Level 20 while discharging must select the low-battery drawable.
		assertEquals(R.drawable.ic_battery_low, shadowOf(battery.getDrawable()).getCreatedFromResId());
		assertEquals("20%", percent.getText().toString());
		// Level 70 while plugged into AC must select the charging drawable.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 70)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
		app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
		idle(100);
		assertEquals(R.drawable.ic_battery_charge2, shadowOf(battery.getDrawable()).getCreatedFromResId());
		assertEquals("70%", percent.getText().toString());

		// The built-in beach, blurred while the welcome entry shows; the colour; darkened when set.
		ImageView wallpaper = (ImageView) overlay().findViewById(R.id.backgroundImg);
		// The built-in wallpaper is a blurred bitmap while the welcome entry is listed.
		assertEquals(R.drawable.beach_blur2, shadowOf(((android.graphics.drawable.BitmapDrawable) wallpaper.getDrawable()).getBitmap()).getCreatedFromResId());
		// Colour mode: a dark grey background, no bitmap and no colour filter.
		App.get().getConfig().setUseColorWallpaper(true);
		BusProvider.getInstance().post(new WallpaperBus());
		idle(100);
		assertEquals(android.graphics.Color.DKGRAY, ((android.graphics.drawable.ColorDrawable) wallpaper.getBackground()).getColor());
		assertNull(((android.graphics.drawable.BitmapDrawable) wallpaper.getDrawable()).getBitmap());
		assertNull(wallpaper.getColorFilter());
		// With darkening on, the bus post that follows must leave a colour filter on the image.
		App.get().getConfig().setDarkenBackground(true);
		BusProvider.getInstance().post(new ScreenBus(13));
		idle(100);
		assertNotNull(wallpaper.getColorFilter());

		// The system's wallpaper, darkened.
		android.graphics.Bitmap system = android.graphics.Bitmap.createBitmap(6, 9, android.graphics.Bitmap.Config.ARGB_8888);
		// A 6 x 9 bitmap; its height of 9 identifies it after the switch to the system wallpaper.
		android.app.WallpaperManager.getInstance(app).setBitmap(system);
		App.get().getConfig().setUseColorWallpaper(false);
		App.get().getConfig().setUseSystemWallpaper(true);
		BusProvider.getInstance().post(new WallpaperBus());
		idle(100);
		assertEquals(9, ((android.graphics.drawable.BitmapDrawable) wallpaper.getDrawable()).getBitmap().getHeight());
		// Darkening, still on from above, applies to the system wallpaper as well.
		assertNotNull(wallpaper.getColorFilter());

		// A new user gets immersive mode and fast launch: hidden, the overlay stays in its window.
		assertTrue((overlay().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
		// The immersive flag above is set because this is a new user's first start; hiding keeps
		// the overlay attached to its window, and the next screen off shows it again.
		BusProvider.getInstance().post(new ScreenBus(0));
		idle(100);
		assertFalse(overlay().isShown());
		assertTrue(overlay().isAttachedToWindow());
		screenOff();
		assertTrue(overlay().isShown());
	}

	// The unlock swipe counts past min(width/2, 250) px or as a fling over 400 px/s and 50 px;
	// a short drag springs back, a left swipe never unlocks; a short camera drag only hints.
	@Test
	public void swipeThresholds() throws Exception {
		registerCamera();
		start(LockScreenService.class);
		screenOff();

		// The slow short drag must leave the overlay shown and its translation back near 0, within
		// 0.5 px.
		drag(moveable(), 150, 0, 600); // 135 px < 200 px, slow
		idle(400);
		assertTrue(overlay().isShown());
		assertEquals(0f, moveable().getTranslationX(), 0.5f);

		// Speed alone is not enough: the leftward fling must not unlock.
		drag(moveable(), -300, 0, 60); // fast, but to the left
		idle(400);
		assertTrue(overlay().isShown());

		drag(overlay().findViewById(R.id.viewStubCamera), 0, -100, 600); // 100 px < 250 px, slow
		idle(2000);
		assertTrue(overlay().isShown());
		// A short camera drag launches no activity.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Only 80 px, but fast enough to count as a fling, so the overlay hides.
		drag(moveable(), 80, 0, 60); // 80 px in 60 ms: a fling
		idle(400);
		assertFalse(overlay().isShown());
	}

	// The reminder kinds: next 08:00 and a day later by alarm, home and work by Wi-Fi only.
	@Test
	public void reminderTimes() throws Exception {
		long now = System.currentTimeMillis(); // the service's calendar reads this clock
		// Aligns the shadow clock with the real time, so both clocks agree for the alarm
		// arithmetic.
		SystemClock.setCurrentTimeMillis(now);
		LockScreenServiceLegacy service = start(LockScreenService.class);
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		int[] kinds = { NotificationEntry.STATUS_TO_BOUNCE_MORNING, NotificationEntry.STATUS_TO_BOUNCE_DAY,
				NotificationEntry.STATUS_TO_BOUNCE_HOME, NotificationEntry.STATUS_TO_BOUNCE_WORK };
		for (int i = 0; i < kinds.length; i++) {
			// Each kind gets its own package, so each entry can be looked up by packageID.
			service.onNotificationPosted(sbn("com.example.app" + i, 1, "Title " + i, "Text"));
			NotificationEntry entry = new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.app" + i).executeSingle();
			entry.setBounceType(kinds[i]);
			// The bus event passes the service each entry after its bounce type is set.
			BusProvider.getInstance().post(new com.obvolia.androscreen.echo.bus.NotificationBus(4, entry, -1));
		}
		List<Long> triggers = new ArrayList<Long>();
		List<Integer> types = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			Intent saved = shadowOf(alarm.operation).getSavedIntent();
			// Other alarms the service sets carry other intents; only the reminder action counts.
			if ("com.obvolia.androscreen.echo.alarm".equals(saved.getAction())) {
				types.add(saved.getIntExtra("bounce_type", -1));
				triggers.add(alarm.triggerAtTime);
			}
		}
		// Four kinds were requested but only two alarms exist; home and work set none.
		assertEquals(2, types.size());
		// The lookups rely on the alarm's bounce_type being 4 for the morning kind and 5 for the
		// day kind.
		long morning = triggers.get(types.indexOf(4));
		java.util.Calendar at = java.util.Calendar.getInstance();
		at.setTimeInMillis(morning);
		assertEquals(8, at.get(java.util.Calendar.HOUR_OF_DAY));
		assertTrue(at.get(java.util.Calendar.MINUTE) <= 1); // under a minute away counts as a minute
		// Worked bound: the morning trigger lies after now and no later than now + 86400000 ms +
		// 60000 ms.
		assertTrue(morning > now && morning <= now + 24 * 3600 * 1000L + 60 * 1000);
		long day = triggers.get(types.indexOf(5));
		// The day reminder fires 86400000 ms after now, give or take a minute.
		assertTrue(Math.abs(day - now - 24 * 3600 * 1000L) < 60 * 1000);
	}

	/*
	 * Helpers
	 */

	/** Starts the service as the system does, with these notifications in the status bar. */
	private <T extends LockScreenServiceLegacy> T start(Class<T> cls, StatusBarNotification... active) throws Exception {
		// Active notifications are added to the shadow before create, so the service sees them
		// from its first start.
		ServiceController<T> c = Robolectric.buildService(cls);
		controller = c;
		for (StatusBarNotification sbn : active) {
			shadowOf(c.get()).addActiveNotification(sbn);
		}
		// create, then one start command with flags 0 and start id 1, as the system would deliver
		// it.
		c.create().startCommand(0, 1);
		// Waits for the service's background work, then runs 20 ms of main looper so its posted UI
		// work lands.
		waitForBackgroundTasks();
		idle(20);
		return c.get();
	}

	private LockScreenOverlay overlay() {
		// Reads the service's overlay field directly; it belongs to whatever service controller
		// holds now.
		return controller.get().screenOverlay;
	}

	private void screenOff() throws Exception {
		TestSupport.screenOff(controller.get());
	}

	private void screenOn() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(20);
	}

	/**
	 * Advances the main looper by the given milliseconds and runs every task that becomes due.
	 */
	private static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	private View moveable() throws Exception {
		return overlay().findViewById(R.id.moveableLayout);
	}

	private View lastChild() throws Exception {
		// Dialogs are added to the overlay as children, so the newest one is the last child.
		return overlay().getChildAt(overlay().getChildCount() - 1);
	}

	private ListView list() throws Exception {
		return (ListView) overlay().findViewById(R.id.lstViewNotification);
	}

	private List<String> rowTitles() throws Exception {
		return TestSupport.rowTitles(list());
	}

	private View row(String title) throws Exception {
		// Only the list's current child views are searched, so a row scrolled off screen is not
		// found; the tall screen set on the class leaves room for all rows.
		for (int i = 0; i < list().getChildCount(); i++) {
			Object tag = list().getChildAt(i).getTag();
			if (tag instanceof NotificationListViewCustomAdapter.ItemViewHolder
					&& title.equals(((NotificationListViewCustomAdapter.ItemViewHolder) tag).title.getText().toString())) {
				return list().getChildAt(i);
			}
		}
		// Throws rather than return null, so a missing row fails the test at the lookup.
		throw new AssertionError("no row " + title);
	}

	private String groupSize(String groupTitle) throws Exception {
		// A group row's content text holds its entry count as a string.
		return ((NotificationListViewCustomAdapter.ItemViewHolder) row(groupTitle).getTag()).content.getText().toString();
	}

	private void clickRow(String title) throws Exception {
		View row = row(title);
		// The position comes from the view itself, so scrolling does not shift it.
		int position = list().getPositionForView(row);
		list().performItemClick(row, position, list().getItemIdAtPosition(position));
		idle(20);
	}

	/** A horizontal swipe over a row by a share of the list's width, in the given time. */
	private void swipe(View row, float share, long millis) throws Exception {
		// Worked example for share 0.6 over 500 ms with list width W: moves at 0.15 W, 0.3 W, 0.45
		// W and 0.6 W at 100, 200, 300 and 400 ms, then the up event at 500 ms.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list().getWidth() / 2f;
		float dx = share * list().getWidth();
		long t = SystemClock.uptimeMillis();
		touch(list(), MotionEvent.ACTION_DOWN, t, t, x, y);
		for (int i = 1; i <= 4; i++) {
			touch(list(), MotionEvent.ACTION_MOVE, t, t + millis * i / 5, x + dx * i / 4, y);
		}
		touch(list(), MotionEvent.ACTION_UP, t, t + millis, x + dx, y);
		// A full second lets dismissal and spring-back animations finish before the list is read.
		idle(1000);
	}

	private void longPress(View row) throws Exception {
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Pressed near the left edge at x = 20, inside the row's vertical centre.
		touch(list(), MotionEvent.ACTION_DOWN, t, t, 20, y);
		// Tap timeout plus long-press timeout plus 100 ms, so the long press fires while the
		// finger is still down.
		idle(android.view.ViewConfiguration.getTapTimeout() + android.view.ViewConfiguration.getLongPressTimeout() + 100);
		// The up time is read after the idle, so the event is timed after the long press.
		touch(list(), MotionEvent.ACTION_UP, t, SystemClock.uptimeMillis(), 20, y);
		idle(20);
	}

	/** A drag on a view by (dx, dy) px in the given time, in the screen's coordinates. */
	private void drag(View view, float dx, float dy, long millis) {
		int[] at = new int[2];
		// Coordinates are the view's centre on screen, not relative to the view, and every event
		// is sent to the view itself.
		view.getLocationOnScreen(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, t, t, x, y);
		for (int i = 1; i <= 4; i++) {
			touch(view, MotionEvent.ACTION_MOVE, t, t + millis * i / 5, x + dx * i / 4, y + dy * i / 4);
		}
		// The release is at the full offset, after four moves of a quarter each at fifths of the
		// duration.
		touch(view, MotionEvent.ACTION_UP, t, t + millis, x + dx, y + dy);
		idle(20);
	}

	/** Draws through the given cells (column, row) of the pattern grid. */
	private void drawPattern(ScreenPatternView view, int[][] cells) {
		long t = SystemClock.uptimeMillis();
		// Cell centres sit at index * CELL_LEN + CELL_LEN / 2; for cell (2, 0) that is x = 2.5
		// CELL_LEN, y = 0.5 CELL_LEN.
		float half = view.CELL_LEN / 2f;
		// The down lands on the first cell; the loop then moves through every cell, the first
		// included, and the up event is sent on the last, all within 20 ms.
		touch(view, MotionEvent.ACTION_DOWN, t, t, cells[0][0] * view.CELL_LEN + half, cells[0][1] * view.CELL_LEN + half);
		for (int[] cell : cells) {
			touch(view, MotionEvent.ACTION_MOVE, t, t + 10, cell[0] * view.CELL_LEN + half, cell[1] * view.CELL_LEN + half);
		}
		int[] last = cells[cells.length - 1];
		touch(view, MotionEvent.ACTION_UP, t, t + 20, last[0] * view.CELL_LEN + half, last[1] * view.CELL_LEN + half);
	}

	private static void touch(View view, int action, long down, long time, float x, float y) {
		// Meta state 0; the event is recycled once the dispatch returns.
		MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void registerCamera() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Any intent matching ACTION_IMAGE_CAPTURE now resolves to this activity.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
	}

	private static PlaybackState playing(int state) {
		// Position unknown at speed 1, with play/pause and skip actions so the dialog's buttons
		// have something to map to.
		return new PlaybackState.Builder().setState(state, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1f)
				.setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS).build();
	}

	private ShadowAlarmManager.ScheduledAlarm bounceAlarm() {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Returns the first reminder alarm found, skipping alarms with other actions.
			if ("com.obvolia.androscreen.echo.alarm".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return alarm;
		}
		throw new AssertionError("no reminder alarm");
	}

	private static StatusBarNotification sbn(String pkg, int id, String title, String text) {
		// Every notification uses a null tag, the default sound and the post time NOW.
		return statusBarNotification(pkg, id, null, notification(title, text).setDefaults(Notification.DEFAULT_SOUND).build(), NOW);
	}

	/** What the loaded classifier gives the feature for the category. */
	@SuppressWarnings("unchecked")
	private static double probability(String feature, boolean important) throws Exception {
		// Reads the static classifier field by reflection; get(null) works only because the field
		// is static.
		Field f = EchoClassifier.class.getDeclaredField("classifier");
		f.setAccessible(true);
		return ((Classifier<String, Boolean>) f.get(null)).featureProbability(feature, important);
	}
}
