/*
 * Posts notifications from several packages into LockScreenServiceLegacy, then restarts the
 * service and inspects the groups its overlay adapter builds from the stored rows. User-defined
 * groups set in Config place packages into the Priority, Work or blacklist groups, and an AppStat
 * row supplies a store category. The test checks the group order, the titles, which groups are
 * hidden, the newest-first order of entries, and the row count and position markers of the
 * Priority group before and after it is collapsed.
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

import android.os.SystemClock;
import android.service.notification.StatusBarNotification;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Stored entries come back grouped when the service builds its lock screen list. */
@RunWith(RobolectricTestRunner.class)
public class DataGroupTest {
	/**
	 * This is the pinned clock; all post times are offsets before it.
	 */
	private static final long NOW = 1710000000000L;

	private ServiceController<LockScreenServiceLegacy> controller;

	@Before
	public void setUp() throws Exception {
		resetClassifier();
		SystemClock.setCurrentTimeMillis(NOW);
		LockScreenServiceLegacy.hasPermission = true;
	}

	@After
	public void tearDown() throws Exception {
		destroyService(controller);
	}

	@Test
	public void priorityGroupComesFirstThenUserStoreCategoryGroupsNewestFirst() throws Exception {
		Config config = App.get().getConfig();
		config.setUserDefinedGroup("com.example.boss", NotificationEntryGroup.GROUPING_TYPE_PRIORITY);
		config.setUserDefinedGroup("com.example.office", NotificationEntryGroup.GROUPING_TYPE_WORK);
		// Blacklisted packages are dropped: the assertion below finds no stored row for
		// com.example.spam.
		config.setUserDefinedGroup("com.example.spam", NotificationEntryGroup.GROUPING_TYPE_BLACKLIST);
		// com.example.feed gets a store category while com.example.misc gets none; the list is
		// expected to hold Media and Other groups next to Work.
		new AppStat("com.example.feed", "NEWS_AND_MAGAZINES").save();

		LockScreenServiceLegacy service = startService();
		// Ids 1 to 6 are posted at NOW - 90000 + id × 1000, so id 1 is at NOW - 89000 and id 6,
		// the newest, is at NOW - 84000. This is why the boss order reads [6, 5, 4, 3, 2, 1].
		for (int id = 1; id <= 6; id++) service.onNotificationPosted(sbn("com.example.boss", id, NOW - 90000 + id * 1000));
		service.onNotificationPosted(sbn("com.example.office", 1, NOW - 40000));
		service.onNotificationPosted(sbn("com.example.feed", 1, NOW - 30000));
		service.onNotificationPosted(sbn("com.example.misc", 1, NOW - 20000));
		service.onNotificationPosted(sbn("com.example.spam", 1, NOW - 10000));
		assertEquals(0, new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.spam").execute().size());

		// The next start of the service lists what is stored.
		controller.destroy();
		service = startService();
		// The groups are read straight from the adapter that the new service built at start.
		List<NotificationEntryGroup> groups = service.screenOverlay.adapter.getAllNotifications();

		List<Integer> categories = new ArrayList<Integer>();
		for (NotificationEntryGroup group : groups) categories.add(group.getCategory());
		assertEquals(NotificationEntryGroup.CATEGORY_PRIORITY, (int) categories.get(0));
		// The indexes must be consecutive, so the groups run Other, then Media, then Work.
		assertEquals(categories.indexOf(NotificationEntryGroup.CATEGORY_OTHER) + 1, categories.indexOf(NotificationEntryGroup.CATEGORY_MEDIA));
		assertEquals(categories.indexOf(NotificationEntryGroup.CATEGORY_MEDIA) + 1, categories.indexOf(NotificationEntryGroup.CATEGORY_WORK));

		NotificationEntryGroup priority = groups.get(0);
		assertEquals("Priority", priority.getTitle());
		assertFalse(priority.isHidden());
		List<String> bossOrder = new ArrayList<String>();
		for (NotificationEntry e : priority.getEntries()) {
			if (e.packageID.equals("com.example.boss")) bossOrder.add("" + e.notificationID);
		}
		assertEquals("[6, 5, 4, 3, 2, 1]", bossOrder.toString());
		// Title, every row (all are new), then "Collapse"; once seen and collapsed, title, five
		// rows and "See more".
		int size = priority.getListSize();
		assertEquals(size + 2, priority.getCount());
		// Position 0 maps to -1, position size maps to -3, and the last position maps to -2.
		assertEquals(-1, priority.getPosition(0));
		assertEquals(-3, priority.getPosition(size));
		assertEquals(-2, priority.getPosition(size + 1));
		assertEquals("Collapse", priority.getMore());
		priority.setNotificationsNotNew();
		priority.resetLimit();
		assertEquals(7, priority.getCount());
		// The collapsed group's last position, 6, still maps to -2, the same marker the expanded
		// group used for "Collapse".
		assertEquals(-2, priority.getPosition(6));
		assertEquals("See more", priority.getMore());

		NotificationEntryGroup work = groups.get(categories.indexOf(NotificationEntryGroup.CATEGORY_WORK));
		assertEquals("Work", work.getTitle());
		// Unlike Priority, the Work group is hidden, and its count of 1 covers its single entry.
		assertTrue(work.isHidden());
		assertEquals(1, work.getCount());
		assertEquals("com.example.office", work.getItem(0).packageID);
		assertEquals("Media", groups.get(categories.indexOf(NotificationEntryGroup.CATEGORY_MEDIA)).getTitle());
		assertEquals("Other", groups.get(categories.indexOf(NotificationEntryGroup.CATEGORY_OTHER)).getTitle());
	}

	private LockScreenServiceLegacy startService() throws Exception {
		controller = createService(LockScreenServiceLegacy.class, null);
		return controller.get();
	}

	private static StatusBarNotification sbn(String pkg, int id, long when) {
		// The same time serves as both the notification's when and the post time, so the order of
		// entries follows the when values.
		return statusBarNotification(pkg, id, null, notification("From " + pkg, "Message " + id).setWhen(when).build(), when);
	}
}
