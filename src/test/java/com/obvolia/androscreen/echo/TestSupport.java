package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.ListView;

import com.obvolia.androscreen.echo.bus.BusProvider;
import com.obvolia.androscreen.echo.bus.ContextBus;
import com.obvolia.androscreen.echo.bus.PhoneBus;
import com.obvolia.androscreen.echo.bus.ScreenBus;
import com.obvolia.androscreen.echo.bus.WallpaperBus;
import com.obvolia.androscreen.echo.classifiers.EchoClassifier;
import com.obvolia.androscreen.echo.db.PhoneStat;
import com.obvolia.androscreen.echo.utils.AdsUtil;
import com.squareup.otto.Subscribe;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Setup the tests share: the service's start and end, the statics it leaves behind, bus events, notifications, settings lists. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * Records what is posted on the app's bus while registered there: as a {@code @Rule} for the
	 * whole test, or from where the test registers it.
	 */
	public static class BusEvents extends ExternalResource {
		final List<Integer> screenActions = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> contextTypes = Collections.synchronizedList(new ArrayList<Integer>());
		final List<Integer> phoneTypes = Collections.synchronizedList(new ArrayList<Integer>());
		int wallpapers;

		@Subscribe
		public void onScreen(ScreenBus event) {
			screenActions.add(event.getAction());
		}

		@Subscribe
		public void onContext(ContextBus event) {
			contextTypes.add(event.getType());
		}

		@Subscribe
		public void onPhone(PhoneBus event) {
			phoneTypes.add(event.getType());
		}

		@Subscribe
		public void onWallpaper(WallpaperBus event) {
			wallpapers++;
		}

		@Override
		protected void before() {
			BusProvider.getInstance().register(this);
		}

		@Override
		protected void after() {
			BusProvider.getInstance().unregister(this);
		}
	}

	/** Waits until the tasks on AsyncTask's serial executor (the classifier's load and save) have run, then runs what they posted. */
	static void waitForBackgroundTasks() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the classifier's tasks and forgets the process-wide classifier. */
	static void resetClassifier() throws Exception {
		waitForBackgroundTasks();
		for (String name : new String[] { "instance", "classifier", "context" }) {
			setStatic(EchoClassifier.class, name, null);
		}
	}

	/** Forgets the screen-on session an unlock opened in the phone stats. */
	static void endPhoneSession() throws Exception {
		setStatic(PhoneStat.class, "prev", null);
	}

	private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Creates the service as the system does (with this start intent, or none) and waits for the classifier it loads. */
	static <T extends LockScreenServiceLegacy> ServiceController<T> createService(Class<T> serviceClass, Intent intent) throws Exception {
		ServiceController<T> controller = Robolectric.buildService(serviceClass, intent).create();
		waitForBackgroundTasks();
		return controller;
	}

	/** Creates the service the start intent names. */
	static ServiceController<? extends LockScreenServiceLegacy> createService(Intent start) throws Exception {
		return createService(Class.forName(start.getComponent().getClassName()).asSubclass(LockScreenServiceLegacy.class), start);
	}

	/** Destroys the service if one was started, then forgets the access flag, overlay window and classifier it leaves. */
	static void destroyService(ServiceController<?> controller) throws Exception {
		if (controller != null) controller.destroy();
		LockScreenServiceLegacy.hasPermission = false;
		LockScreenOverlay.lockscreenLayerOn = false;
		LockScreenOverlay.lockscreenLayerAttached = false;
		resetClassifier();
	}

	/** Forgets the app index and installed apps the ad requests' app vector was made from. */
	static void resetAppVector() {
		AdsUtil.appIndexMap = null;
		AdsUtil.installedApps = null;
		AdsUtil.isInstalledAppListValid = false;
		AdsUtil.encodedAppVectorInstalled = null;
	}

	/** The screen goes off; the system then makes the overlay's added window visible. */
	static void screenOff(LockScreenServiceLegacy service) throws Exception {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFrame();
		makeOverlayVisible(service);
	}

	/** The system makes the window the overlay was added in visible. */
	static void makeOverlayVisible(LockScreenServiceLegacy service) throws Exception {
		Object root = service.screenOverlay.getParent();
		if (root != null && root.getClass().getName().equals("android.view.ViewRootImpl")) {
			Method dispatchAppVisibility = root.getClass().getDeclaredMethod("dispatchAppVisibility", boolean.class);
			dispatchAppVisibility.setAccessible(true);
			dispatchAppVisibility.invoke(root, true);
			idleFrame();
		}
	}

	/** Runs what is due on the main looper, a frame included. */
	private static void idleFrame() {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	/** Title texts of the rows the overlay's list shows (group titles and entries). */
	static List<String> rowTitles(ListView list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			Object tag = list.getChildAt(i).getTag();
			if (tag instanceof NotificationListViewCustomAdapter.ItemViewHolder) {
				titles.add(((NotificationListViewCustomAdapter.ItemViewHolder) tag).title.getText().toString());
			}
		}
		return titles;
	}

	/** A notification with the mail icon, this title and text. */
	static Notification.Builder notification(CharSequence title, CharSequence text) {
		return new Notification.Builder(RuntimeEnvironment.getApplication(), "c").setSmallIcon(android.R.drawable.ic_dialog_email)
				.setContentTitle(title).setContentText(text);
	}

	/** The notification as the system hands it to the listener: posted by the package, for this user, at this time. */
	static StatusBarNotification statusBarNotification(String packageName, int id, String tag, Notification notification, long postTime) {
		return new StatusBarNotification(packageName, packageName, id, tag, 10001, 0, notification, Process.myUserHandle(), null, postTime);
	}

	/** Measures and lays the view out 480 px wide and 4000 px tall, so that a list makes a row for each item. */
	static void layOut(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 4000);
	}

	/** The list of a settings screen, laid out. */
	static ListView settingsList(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.settingListView);
		layOut(list);
		return list;
	}

	/** Taps the row at this position of the settings list; returns the intent of the screen it opens. */
	static Intent openSettingsRow(SettingsActivity settings, int position) {
		ListView list = settingsList(settings);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		return shadowOf(settings).getNextStartedActivity();
	}

	/** Presses the dialog's button and runs what that posts on the main looper. */
	static void pressButton(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
