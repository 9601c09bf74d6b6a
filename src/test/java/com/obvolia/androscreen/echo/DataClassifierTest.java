package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.NotificationBus;
import com.obvolia.androscreen.echo.classifiers.EchoClassifier;
import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job 2: the service asks the classifier whether a posted notification is important. */
@RunWith(RobolectricTestRunner.class)
public class DataClassifierTest {
	private static final long NOW = 1710000000000L;
	private static final long DAY = 24L * 3600 * 1000;

	private final Context context = RuntimeEnvironment.getApplication();
	private ServiceController<LockScreenServiceLegacy> controller;

	@Before
	public void setUp() throws Exception {
		resetClassifier();
		SystemClock.setCurrentTimeMillis(NOW);
		LockScreenServiceLegacy.hasPermission = true;
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) controller.destroy();
		LockScreenServiceLegacy.hasPermission = false;
		resetClassifier();
	}

	@Test
	public void bundledModelDecidesImportanceFromPackageAndStoreCategory() throws Exception {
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
		assertTrue(savedAt >= NOW);
		assertEquals(0, new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.shop").execute().size());

		// A new service loads the saved model, which now calls the same text important.
		controller.destroy();
		service = startService();
		service.onNotificationPosted(sbn("com.example.shop", 2, "Flash sale", "Flash sale ends tonight"));
		assertTrue(row("com.example.shop", 2).important);

		// More feedback within the day is learned but not saved again; a day later it is.
		assertTrue(saved.delete());
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_DISMISS, row("com.example.shop", 2), 1));
		waitForClassifierTasks();
		assertFalse(saved.exists());
		SystemClock.setCurrentTimeMillis(savedAt + DAY + 1000);
		service.onNotificationPosted(sbn("com.example.shop", 3, "Flash sale", "Flash sale ends tonight"));
		BusProvider.getInstance().post(new NotificationBus(NotificationBus.NOTIFICATION_SHOULD_DEC_CLASSIFIER, row("com.example.shop", 3), 1));
		waitForClassifierTasks();
		assertTrue(saved.isFile());
	}

	private LockScreenServiceLegacy startService() throws Exception {
		controller = Robolectric.buildService(LockScreenServiceLegacy.class);
		LockScreenServiceLegacy service = controller.create().get();
		waitForClassifierTasks();
		return service;
	}

	/** Waits until the classifier's load and save tasks have run. */
	private static void waitForClassifierTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the classifier's tasks and forgets the process-wide classifier. */
	private static void resetClassifier() throws Exception {
		waitForClassifierTasks();
		for (String name : new String[] { "instance", "classifier", "context" }) {
			Field f = EchoClassifier.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	private static NotificationEntry row(String pkg, int id) {
		return new Select().from(NotificationEntry.class).where("packageID = ? AND notificationID = ?", pkg, id).executeSingle();
	}

	private StatusBarNotification sbn(String pkg, int id, String title, String text) {
		Notification n = new Notification.Builder(context, "c").setSmallIcon(android.R.drawable.ic_dialog_email)
				.setContentTitle(title).setContentText(text).setDefaults(Notification.DEFAULT_SOUND).build();
		return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, n, Process.myUserHandle(), null, NOW);
	}
}
