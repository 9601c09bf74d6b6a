/*
 * Robolectric tests for the app-grouping screens, reached the way a user reaches them: launcher,
 * then settings, then the manage-apps row, or straight into SettingsAdvancedActivity. setUp
 * installs five fake packages, and every app with a store category also gets an AppStat record.
 * Each test then drives the real views, such as the pager tabs, list rows and group dialog, and
 * checks what the app stored in Config. openManageApps turns the launcher's access flag on and
 * tearDown turns it off again. waitForLists must run after anything that reloads a tab, because
 * the tab lists fill in the background and are read only after that work finishes.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.layOut;
import static com.obvolia.androscreen.echo.TestSupport.openSettingsRow;
import static com.obvolia.androscreen.echo.TestSupport.pressButton;
import static com.obvolia.androscreen.echo.TestSupport.waitForBackgroundTasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.androscreen.echo.db.AppStat;
import com.obvolia.androscreen.echo.db.NotificationEntryGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/** Manage apps (the six group tabs) and the flat per-app list, SettingsAdvancedActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsManageAppsTest {

	/**
	 * Row index of "manage apps" in the settings list, handed to openSettingsRow.
	 */
	private static final int MANAGE_APPS = 4;
	/**
	 * The same application Context that App.get() and the package manager shadow use, so installs
	 * and labels seen here match what the activities see.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private Config config;

	@Before
	public void setUp() {
		// Config is shared app state read straight after each UI action, so assertions show what
		// the screens saved rather than what they display.
		config = App.get().getConfig();
		install("org.example.chat", "Chat", "COMMUNICATION");
		install("org.example.friends", "Friends", "SOCIAL");
		install("org.example.office", "Office", "PRODUCTIVITY");
		install("org.example.music", "Music", "MUSIC_AND_AUDIO");
		// Game has no category and no AppStat, so it counts as an unsorted app.
		install("org.example.game", "Game", null);
	}

	@After
	public void tearDown() {
		// The flag is static and survives between tests in the same JVM, so it is reset here.
		LockScreenServiceLegacy.hasPermission = false;
	}

	@Test
	public void tappedAppMovesToTheChosenGroupAndTabCheckboxesSetTheWakeGroups() throws Exception {
		ManageAppsActivity manage = openManageApps();
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vpPager);
		// Only Chat shows in the first tab, Priority. Its COMMUNICATION category puts it there,
		// while SOCIAL, PRODUCTIVITY and MUSIC_AND_AUDIO place the other apps elsewhere.
		assertEquals(Arrays.asList("Chat"), titles(pager));

		// Chat goes from priority to social.
		clickApp(pager, "Chat");
		AlertDialog groups = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog opens on entry 0, Priority, because that is Chat's current group.
		assertEquals(0, groups.getListView().getCheckedItemPosition());
		// Entry 1 in the dialog is Social; see the order checked in
		// groupDialogOffersPrioritySocialMediaWorkOtherHiddenInThatOrder.
		shadowOf(groups).clickOnItem(1);
		pressButton(groups, DialogInterface.BUTTON_POSITIVE);
		assertEquals(NotificationEntryGroup.GROUPING_TYPE_SOCIAL, config.getUserDefinedGroup("org.example.chat"));
		// After the move, the Priority tab's adapter holds no rows.
		assertEquals(0, tabList(pager).getAdapter().getCount());
		assertEquals(context.getString(R.string.setting_changes_saved), ShadowToast.getTextOfLatestToast());
		openTab(pager, R.string.social_title);
		// Friends joins Chat here because its SOCIAL store category maps to the same tab as the
		// user's explicit choice.
		assertEquals(Arrays.asList("Chat", "Friends"), titles(pager));

		// Each tab's box adds its group to the ones that wake the screen, and takes it out again.
		int[] tabs = { R.string.priority_title, R.string.social_title, R.string.work_title, R.string.media_title,
				R.string.other_title };
		// Kept in step with tabs by index: tab i's checkbox must make categories[i] wake the
		// screen.
		int[] categories = { NotificationEntryGroup.CATEGORY_PRIORITY, NotificationEntryGroup.CATEGORY_SOCIAL,
				NotificationEntryGroup.CATEGORY_WORK, NotificationEntryGroup.CATEGORY_MEDIA,
				NotificationEntryGroup.CATEGORY_OTHER };
		for (int i = 0; i < tabs.length; i++) {
			openTab(pager, tabs[i]);
			CheckBox box = (CheckBox) pager.findViewById(R.id.checkBox);
			assertFalse(box.isChecked());
			box.performClick();
			assertTrue(LockScreenServiceLegacy.shouldWakeScreen(config, categories[i], context));
		}
		// All five boxes are now on, so five groups are stored.
		assertEquals(5, config.getWakeScreenGroups().size());
		openTab(pager, R.string.work_title);
		CheckBox work = (CheckBox) pager.findViewById(R.id.checkBox);
		assertTrue(work.isChecked());
		work.performClick();
		// Unticking Work removes only that group; Media, ticked earlier, still wakes the screen.
		assertFalse(LockScreenServiceLegacy.shouldWakeScreen(config, NotificationEntryGroup.CATEGORY_WORK, context));
		assertTrue(LockScreenServiceLegacy.shouldWakeScreen(config, NotificationEntryGroup.CATEGORY_MEDIA, context));

		openTab(pager, R.string.hidden_title);
		// The Hidden tab offers no wake checkbox.
		assertEquals(View.GONE, pager.findViewById(R.id.checkBox).getVisibility());
	}

	@Test
	public void eachTabListsItsGroupsAppsByTheUsersChoiceOrTheStoreCategory() throws Exception {
		install("org.example.secret", "Secret", "SOCIAL");
		// A user choice overrides the store category: Secret is SOCIAL but goes to Hidden.
		config.setUserDefinedGroup("org.example.secret", NotificationEntryGroup.GROUPING_TYPE_BLACKLIST);
		// The lower-case label tests sorting: the Work tab expects Office before team.
		install("org.example.team", "team", "SOCIAL");
		config.setUserDefinedGroup("org.example.team", NotificationEntryGroup.GROUPING_TYPE_WORK);
		install("org.example.radio", "Radio", null);
		config.setUserDefinedGroup("org.example.radio", NotificationEntryGroup.GROUPING_TYPE_MEDIA);
		// Unsorted apps whose label is a package name stay out of Other, unless the user put them there.
		install("org.example.raw", "com.example.raw", null);
		install("org.example.kept", "com.example.kept", "SOCIAL");
		config.setUserDefinedGroup("org.example.kept", NotificationEntryGroup.GROUPING_TYPE_OTHER);
		ManageAppsActivity manage = openManageApps();
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vpPager);

		assertEquals(Arrays.asList("Chat"), titles(pager));
		openTab(pager, R.string.social_title);
		assertEquals(Arrays.asList("Friends"), titles(pager));
		openTab(pager, R.string.work_title);
		assertEquals(Arrays.asList("Office", "team"), titles(pager));
		openTab(pager, R.string.media_title);
		assertEquals(Arrays.asList("Music", "Radio"), titles(pager));
		openTab(pager, R.string.hidden_title);
		assertEquals(Arrays.asList("Secret"), titles(pager));
		openTab(pager, R.string.other_title);
		List<String> other = titles(pager);
		// The app under test is itself installed and lands in Other, so its label is dropped
		// before comparing.
		other.remove(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString());
		// The expected order puts "com..." before "Game". Plain code-point order would put G (71)
		// before c (99), so this only passes with a case-insensitive sort.
		assertEquals(Arrays.asList("com.example.kept", "Game"), other);

		// An empty tab says so.
		config.setUserDefinedGroup("org.example.chat", NotificationEntryGroup.GROUPING_TYPE_OTHER);
		// A new activity is opened so that the tabs reload from Config after Chat is moved out of
		// Priority.
		manage = openManageApps();
		pager = (ViewPager) manage.findViewById(R.id.vpPager);
		// Priority is the first tab shown, and with no apps left its empty view is visible.
		assertEquals(View.VISIBLE, pager.findViewById(R.id.emptyView).getVisibility());
		assertEquals(context.getString(R.string.nothingInPriority),
				((TextView) pager.findViewById(R.id.emptyView).findViewById(R.id.titleView)).getText().toString());
	}

	@Test
	public void groupDialogOffersPrioritySocialMediaWorkOtherHiddenInThatOrder() throws Exception {
		// Six unsorted apps, one for each dialog entry tried in the loop below.
		for (int i = 0; i < 6; i++) install("org.example.app" + i, "App " + i, null);
		ManageAppsActivity manage = openManageApps();
		ViewPager pager = (ViewPager) manage.findViewById(R.id.vpPager);
		openTab(pager, R.string.media_title);
		clickApp(pager, "Music");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < dialog.getListView().getCount(); i++) entries.add(dialog.getListView().getItemAtPosition(i).toString());
		assertEquals(Arrays.asList(context.getString(R.string.priority_title), context.getString(R.string.social_title),
				context.getString(R.string.media_title), context.getString(R.string.work_title),
				context.getString(R.string.other_title), context.getString(R.string.hidden_title)), entries);
		// An unsorted app starts on its category's entry.
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		pressButton(dialog, DialogInterface.BUTTON_NEGATIVE);

		// OK on each entry stores that entry's group and takes the app out of the tab; OK on Other,
		// the group the app is in by its category, just closes the dialog.
		int[] stored = { 1, 3, 5, 4, 0, 2 };
		openTab(pager, R.string.other_title);
		for (int i = 0; i < 6; i++) {
			clickApp(pager, "App " + i);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Every unsorted app opens the dialog on entry 4, Other.
			assertEquals(4, dialog.getListView().getCheckedItemPosition());
			// Each pass takes a different app, so the tab loses one row at a time while the names
			// are looked up by title rather than by position.
			shadowOf(dialog).clickOnItem(i);
			pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
			assertEquals(stored[i], config.getUserDefinedGroup("org.example.app" + i));
		}
		// App 4 chose Other, the group it was already in, so it stays; App 5 chose Hidden, so it
		// is gone.
		assertTrue(titles(pager).contains("App 4"));
		assertFalse(titles(pager).contains("App 5"));
	}

	@Test
	public void aTabLeftWhileLoadingLoadsWhenTheScreenComesBack() throws Exception {
		// The tab's load waits behind other background work, and the user leaves before it runs.
		final CountDownLatch busy = new CountDownLatch(1);
		// Tasks on SERIAL_EXECUTOR run one at a time, so this blocking task keeps the tab's list
		// load queued until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		ActivityController<ManageAppsActivity> manage = Robolectric.buildActivity(ManageAppsActivity.class).setup();
		// The activity is stopped while its load is still queued.
		manage.pause().stop();
		// Releasing the latch only now lets the queued load run while the screen is stopped.
		busy.countDown();
		// Coming back must still produce the list; the assertions below check that both the rows
		// and the hidden spinner show it loaded.
		manage.start().resume();
		waitForLists();
		ViewPager pager = (ViewPager) manage.get().findViewById(R.id.vpPager);
		assertEquals(Arrays.asList("Chat"), titles(pager));
		assertEquals(View.GONE, pager.findViewById(R.id.page_spinner_1).getVisibility());
	}

	@Test
	public void advancedScreenListsEveryAppAndChangesItsGroup() throws Exception {
		config.setUserDefinedGroup("org.example.office", NotificationEntryGroup.GROUPING_TYPE_WORK);
		Activity advanced = Robolectric.buildActivity(SettingsAdvancedActivity.class).setup().get();
		ListView list = (ListView) advanced.findViewById(R.id.listView);
		// Without a layout pass the ListView has no height and no child rows to click.
		layOut(advanced.getWindow().getDecorView());
		assertTrue(list.isShown());
		assertTrue(list.getHeight() > 0);
		List<String> shown = new ArrayList<>();
		// Adapter items are read here rather than child views, so rows that fall off screen still
		// count.
		for (int i = 0; i < list.getCount(); i++) shown.add(((SettingAdvancedItem) list.getItemAtPosition(i)).title);
		assertTrue(shown.containsAll(Arrays.asList("Chat", "Friends", "Game", "Music", "Office")));
		List<String> sorted = new ArrayList<>(shown);
		Collections.sort(sorted, String.CASE_INSENSITIVE_ORDER);
		// The displayed order must equal a case-insensitive sort of itself.
		assertEquals(sorted, shown);
		int office = shown.indexOf("Office");
		// The subtitle shows the app's group name; Office was set to Work above.
		assertEquals(context.getString(R.string.work_title), ((SettingAdvancedItem) list.getItemAtPosition(office)).subtitle);

		// getChildAt takes a child index, so the first visible position is subtracted from the
		// adapter position.
		list.performItemClick(list.getChildAt(office - list.getFirstVisiblePosition()), office, list.getItemIdAtPosition(office));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Position 3 is Work in the dialog's order: Priority, Social, Media, Work, Other, Hidden.
		assertEquals(3, dialog.getListView().getCheckedItemPosition());
		// Entry 5, Hidden, is stored as GROUPING_TYPE_BLACKLIST.
		shadowOf(dialog).clickOnItem(5);
		pressButton(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(NotificationEntryGroup.GROUPING_TYPE_BLACKLIST, config.getUserDefinedGroup("org.example.office"));
	}

	// --- helpers ---

	/** An installed app with a label and, when known, its store category. */
	private void install(String pkg, String label, String category) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// nonLocalizedLabel is what the package manager returns as the app's label, and the lists
		// show it as the title.
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(context.getPackageManager()).installPackage(info);
		// Without an AppStat record the app has no store category and is treated as unsorted.
		if (category != null) {
			new AppStat(pkg, category).save();
		}
	}

	/** Launcher with access granted, then the settings' manage apps row. */
	private ManageAppsActivity openManageApps() throws Exception {
		// With access granted, the launcher starts the settings screen; the intent it starts is
		// replayed below to reach the manage-apps row.
		LockScreenServiceLegacy.hasPermission = true;
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		ManageAppsActivity manage = Robolectric.buildActivity(ManageAppsActivity.class, openSettingsRow(settings, MANAGE_APPS)).setup().get();
		// The first tab's list loads in the background, so this wait is needed before any titles
		// are read.
		waitForLists();
		return manage;
	}

	/** Taps the tab with this group's title. */
	private void openTab(ViewPager pager, int title) throws Exception {
		// The tab strip shows titles in upper case, so the resource string is upper-cased to
		// match. If no view matches, findText returns null and performClick throws.
		View tab = findText(pager, context.getString(title).toUpperCase());
		assertTrue(tab.performClick());
		// Opening a tab starts a fresh list load, so the wait is needed here too.
		waitForLists();
	}

	/**
	 * A depth-first search that returns the first TextView whose text equals the given text
	 * exactly, or null if there is none.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** The app list of the page on show. */
	private static ListView tabList(ViewPager pager) {
		ListView list = (ListView) pager.findViewById(R.id.listView);
		// Child rows exist only after a layout pass, and both titles and clickApp read child rows.
		layOut(list);
		return list;
	}

	/** Taps the app's row in the page on show. */
	private static void clickApp(ViewPager pager, String title) {
		// The index comes from the child rows, so it matches getChildAt only while the list is
		// scrolled to the top. If the title is missing, it is -1.
		int position = titles(pager).indexOf(title);
		ListView list = tabList(pager);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static List<String> titles(ViewPager pager) {
		ListView list = tabList(pager);
		List<String> titles = new ArrayList<>();
		// Only rows laid out on screen are read, not the whole adapter.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
		}
		return titles;
	}

	/** Waits for the tab's app list task, then for its result on the main thread. */
	private static void waitForLists() throws Exception {
		// The main looper is idled first so that any load posted from the UI gets started, and
		// then the background work is awaited.
		ShadowLooper.idleMainLooper();
		waitForBackgroundTasks();
	}
}
