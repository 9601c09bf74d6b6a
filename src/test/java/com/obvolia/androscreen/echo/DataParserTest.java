package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;
import static com.obvolia.androscreen.echo.TestSupport.notification;
import static com.obvolia.androscreen.echo.TestSupport.resetClassifier;
import static com.obvolia.androscreen.echo.TestSupport.statusBarNotification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.activeandroid.query.Select;
import com.obvolia.androscreen.echo.db.NotificationEntry;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;
import com.obvolia.androscreen.echo.parsers.ParserTempResultHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A posted notification is parsed into the stored entry and the entry the overlay gets. */
@RunWith(RobolectricTestRunner.class)
public class DataParserTest {
	/** 2024-03-09 16:00 UTC; the app's Time values follow this clock. */
	private static final long NOW = 1710000000000L;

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
		destroyService(controller);
	}

	@Test
	public void postedNotificationIsStoredAsParsedAndHandedToTheOverlay() {
		PackageInfo chat = new PackageInfo();
		chat.packageName = "com.example.chat";
		chat.applicationInfo = new ApplicationInfo();
		chat.applicationInfo.packageName = chat.packageName;
		chat.applicationInfo.nonLocalizedLabel = bold("Chat");
		shadowOf(context.getPackageManager()).installPackage(chat);
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent("open.chat"), PendingIntent.FLAG_IMMUTABLE);

		controller = Robolectric.buildService(LockScreenServiceLegacy.class);
		LockScreenServiceLegacy service = controller.create().get();
		Notification n = notification(bold("Alice"), "Lunch at noon?").setContentIntent(open).setWhen(NOW - 60000).build();
		StatusBarNotification sbn = statusBarNotification("com.example.chat", 7, "t", n, NOW);
		service.onNotificationPosted(sbn);
		Notification ongoing = notification("Sync", "Running").setOngoing(true).build();
		service.onNotificationPosted(statusBarNotification("com.example.chat", 8, null, ongoing, NOW));
		ShadowLooper.idleMainLooper();

		List<NotificationEntry> rows = new Select().from(NotificationEntry.class).where("packageID = ?", "com.example.chat").execute();
		assertEquals(1, rows.size());
		NotificationEntry row = rows.get(0);
		assertEquals("t", row.tag);
		assertEquals(7, row.notificationID);
		assertEquals("Alice", row.title);
		assertEquals("Lunch at noon?", row.content);
		assertEquals("Chat", row.appName);
		assertEquals("UNKNOWN", row.category);
		assertEquals(android.R.drawable.ic_dialog_email, row.imageID);
		assertEquals(NOW - 60000, row.getTime().toMillis(false));
		assertFalse(row.important);
		assertEquals(NotificationEntry.STATUS_SHOWN_DEFAULT, row.status);

		NotificationEntry shown = null;
		for (NotificationEntryGroup group : service.screenOverlay.adapter.getAllNotifications()) {
			for (NotificationEntry e : group.getEntries()) {
				if (e.packageID.equals("com.example.chat")) shown = e;
			}
		}
		assertNotNull(shown);
		assertEquals(row.getId(), shown.getId());
		assertSame(open, shown.getIntent());
		assertEquals(sbn.getKey(), shown.getNotificationKey());
	}

	@Test
	public void api21RulesPickTitleContentAndAlertsPerApp() {
		// Gmail: the first inbox line is "sender   subject".
		NotificationParserResult r = parse("com.google.android.gm", "2 new messages", null, false, null,
				"Bob   Meeting moved", "Carol   Lunch");
		assertEquals("Bob", r.getTitleText());
		assertEquals("Meeting moved", r.getContentText());

		// Yahoo Mail: "title: content" in the first line.
		r = parse("com.yahoo.mobile.client.android.mail", "Yahoo", null, false, null, "Groups: Members received");
		assertEquals("Groups", r.getTitleText());
		assertEquals("Members received", r.getContentText());

		// WhatsApp: the newest (last) line; lines mean an alert even without sound, none means no alert.
		r = parse("com.whatsapp", "Dan", "2 messages", false, null, "Hi", "Are you there?");
		assertEquals("Dan", r.getTitleText());
		assertEquals("Are you there?", r.getContentText());
		assertTrue(r.containsAlerts());
		assertFalse(parse("com.whatsapp", "Dan", "Hi", true, null).containsAlerts());

		// Messenger: the last line, and lines mean an alert.
		r = parse("com.facebook.orca", "Eve", null, false, null, "Yo", "Call me");
		assertEquals("Call me", r.getContentText());
		assertTrue(r.containsAlerts());

		// Slack: a summary line counts as an alert, otherwise none.
		assertTrue(parse("com.Slack", "#general", "news", false, "3 new", (String[]) null).containsAlerts());
		assertFalse(parse("com.Slack", "#general", "news", true, null).containsAlerts());

		// Any other app: the first text line wins over the text; an unknown package is labelled
		// "Notification"; a styled title keeps its text.
		r = parse("com.example.other", "Frank", "plain text", true, null, "first line", "second line");
		assertEquals("Frank", r.getTitleText());
		assertEquals("first line", r.getContentText());
		assertEquals("Notification", r.getAppName());
		assertTrue(r.containsAlerts());
	}

	@Test
	public void olderViewRulesReadTheNewestChatLineAndFallBackWithoutTheirSeparators() {
		// Talk: under a count line, the second item is the sender and the last the newest message.
		NotificationParserResult r = organize("com.google.android.talk", "2 new messages", "Alice", "Hi", "See you");
		assertEquals("Alice", r.getTitleText());
		assertEquals("See you", r.getContentText());

		// A third line without "   " (Sony and HTC mail), a first line without "- " (Textra) or a third
		// line without a space (Tumblr) gives the first item as title and the second as content.
		ShadowBuild.setManufacturer("Sony");
		String[][] unseparated = { { "com.android.email", "Mail", "Bob", "Meeting moved", "Lunch" },
				{ "com.htc.android.mail", "Mail", "Bob", "Meeting moved" },
				{ "com.textra", "Bob", "Lunch?" },
				{ "com.tumblr", "Tumblr", "Bob", "reblogged", "Later" } };
		for (String[] items : unseparated) {
			r = organize(items[0], Arrays.copyOfRange(items, 1, items.length));
			assertEquals(items[1], r.getTitleText());
			assertEquals(items[2], r.getContentText());
		}
	}

	/** Reads the texts of a notification's view, as the parser does below API 21. */
	private NotificationParserResult organize(String pkg, String... texts) {
		NotificationParserResult r = new NotificationParserResult();
		r.setPackageName(pkg);
		r.setAppName("App");
		r.addData(NotificationParserResult.INFO_REGULAR, new ParserTempResultHolder(Arrays.asList(texts),
				new ArrayList<Integer>(), new ArrayList<Long>()));
		r.organize(context);
		return r;
	}

	private NotificationParserResult parse(String pkg, String title, String text, boolean sound, String summary, String... lines) {
		Notification n = notification(bold(title), text).build();
		if (sound) n.defaults |= Notification.DEFAULT_SOUND;
		if (summary != null) n.extras.putCharSequence("android.summaryText", summary);
		if (lines != null && lines.length > 0) n.extras.putCharSequenceArray("android.textLines", lines);
		return NotificationParser.parse(context, statusBarNotification(pkg, 1, null, n, NOW));
	}

	private static Spanned bold(String text) {
		SpannableString s = new SpannableString(text);
		s.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), 0);
		return s;
	}
}
