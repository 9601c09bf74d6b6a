/*
 * Starts LockScreenServiceLegacy, posts notifications to it and reads back the importance flag and
 * category stored on each NotificationEntry row. AppStat rows supply the store category that the
 * classifier sees. Feedback events go out on the BusProvider bus. The test then checks the model
 * file in the files directory, the last-sync time in Config, and a restarted service that reloads
 * the saved model. Each test resets the classifier and pins the clock before any service starts.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obvolia.androscreen.echo.TestSupport.createService;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.notification;
import static com.obvolia.androscreen.echo.TestSupport.resetClassifier;
import static com.obvolia.androscreen.echo.TestSupport.statusBarNotification;
import static com.obvolia.androscreen.echo.TestSupport.waitForBackgroundTasks;

import android.app.Notification;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.NotificationBus;
import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

/** The service asks the classifier whether a posted notification is important. */
@RunWith(RobolectricTestRunner.class)
public class DataClassifierTest {
	/**
	 * This is a fixed clock, and DAY is 24 × 3600 × 1000 = 86,400,000 ms.
	 */
	private static final long NOW = 1710000000000L;
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * The controller is kept so that both the restart step and tearDown can destroy the running
	 * service.
	 */
	private ServiceController<LockScreenServiceLegacy> controller;

	@Before
	public void setUp() throws Exception {
		// This runs before any service starts, so each service loads the model afresh instead of
		// reusing one from an earlier test.
		resetClassifier();
		SystemClock.setCurrentTimeMillis(NOW);
		// This static flag is set before the service is created.
		LockScreenServiceLegacy.hasPermission = true;
	}

	@After
	public void tearDown() throws Exception {
		destroyService(controller);
	}

	@Test
	public void bundledModelDecidesImportanceFromPackageAndStoreCategory() throws Exception {
		// These rows give the store categories; the WhatsApp row later comes back with
		// "COMMUNICATION" as its category.
		new AppStat("com.whatsapp", "COMMUNICATION").save();
		new AppStat("com.king.candycrushsaga", "GAME_CASUAL").save();
		LockScreenServiceLegacy service = startService();

		service.onNotificationPosted(sbn("com.whatsapp", 1, "Dan", "See you soon"));
		service.onNotificationPosted(sbn("com.king.candycrushsaga", 1, "Lives", "Your lives are full"));

		NotificationEntry chat = row("com.whatsapp", 1);
		assertTrue(chat.important);
		assertEquals("COMMUNICATION", chat.category);
		assertFalse(row("com.king.candycrushsaga", 1).important);
	}

	@Test
	public void userFeedbackShiftsTheDecisionAndTheModelIsSavedOnceADayAndReloaded() throws Exception {
		LockScreenServiceLegacy service = startService();
		service.onNotificationPosted(sbn("com.example.shop", 1, "Flash sale", "Flash sale ends tonight"));
		NotificationEntry first = row("com.example.shop", 1);
		assertFalse(first.important);

		// Marked important (as the list's "priority" label does): learned, saved, row removed.
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_INC_CLASSIFIER, first, 5));
		resetClassifier(); // as after a restart: the next service loads the model anew
		File saved = new File(service.getFilesDir(), "currentclassifier.model");
		assertTrue(saved.isFile());
		long savedAt = App.get().getConfig().getLastSync();
		// The sync time comes from the pinned clock, so it is NOW or later.
		assertTrue(savedAt >= NOW);
		// Feedback that marks an entry as important also deletes its stored row.
		assertEquals(0, new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.shop").execute().size());

		// A new service loads the saved model, which now calls the same text important.
		controller.destroy();
		service = startService();
		service.onNotificationPosted(sbn("com.example.shop", 2, "Flash sale", "Flash sale ends tonight"));
		assertTrue(row("com.example.shop", 2).important);

		// More feedback within the day is learned but not saved again; a day later it is.
		assertTrue(saved.delete());
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_DISMISS, row("com.example.shop", 2), 1));
		// Learning from feedback runs as a background task, so the file check waits for it.
		waitForBackgroundTasks();
		assertFalse(saved.exists());
		// This moves the clock just past one day after the save: with savedAt = NOW it becomes NOW
		// + 86,401,000.
		SystemClock.setCurrentTimeMillis(savedAt + DAY + 1000);
		service.onNotificationPosted(sbn("com.example.shop", 3, "Flash sale", "Flash sale ends tonight"));
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_DEC_CLASSIFIER, row("com.example.shop", 3), 1));
		waitForBackgroundTasks();
		assertTrue(saved.isFile());
	}

	private LockScreenServiceLegacy startService() throws Exception {
		controller = createService(LockScreenServiceLegacy.class, null);
		return controller.get();
	}

	private static NotificationEntry row(String pkg, int id) {
		// Package and notification id pick one row, and executeSingle returns it.
		return new Select().from(NotificationEntry.class).where("packageID = ? AND notificationID = ?", pkg, id).executeSingle();
	}

	private static StatusBarNotification sbn(String pkg, int id, String title, String text) {
		// Every notification here carries DEFAULT_SOUND and is stamped NOW; only the package, id,
		// title and text vary.
		return statusBarNotification(pkg, id, null, notification(title, text).setDefaults(Notification.DEFAULT_SOUND).build(), NOW);
	}
}
