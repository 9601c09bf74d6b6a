/*
 * Drives the security screen and the pattern views with synthetic touches at cell centres, then
 * checks what the screen shows, whether it finishes, and what the app-wide Config holds. Each test
 * creates the lock screen service first and destroys it afterwards. A drawing goes through draw,
 * which calls stroke and then lets the main looper run for the result display time so the grid
 * clears before the next drawing. The stroke helper turns column and row pairs into a down, one
 * move per cell and an up. Expected patterns are built with points, and list rows are driven
 * through click and titles.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.obvolia.androscreen.echo.TestSupport.destroyService;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvolia.androscreen.echo.security.Point;
import com.obvolia.androscreen.echo.security.ScreenPatternView;
import com.obvolia.androscreen.echo.security.SettingPatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pattern security: choosing the lock, setting, re-entering and unlocking with a pattern. */
@RunWith(RobolectricTestRunner.class)
public class SecPatternTest {

	/** An L: down the left column, then one step right. */
	private static final int[] L = {0, 0, 0, 1, 0, 2, 1, 2};
	/** A Z whose three strokes each pass over a node: (1,0), (1,1) and (1,2). */
	private static final int[] Z = {0, 0, 2, 0, 0, 2, 2, 2};

	/**
	 * Kept so tearDown can destroy the same service instance that setUp created.
	 */
	private ServiceController<LockScreenServiceLegacy> service;
	private Config config;

	@Before
	public void setUp() {
		// As in the app, the lock screen service runs: it holds the keyguard the screen checks.
		service = Robolectric.buildService(LockScreenServiceLegacy.class).create();
		// Config comes from the App singleton; tests write it to set up a case and read it to
		// check what the screen saved.
		config = App.get().getConfig();
	}

	@After
	public void tearDown() throws Exception {
		destroyService(service);
	}

	@Test
	public void theUserPicksSwipePatternOrTheSystemLock() {
		// Starts with the lock screen off, so the Swipe choice can be seen turning it on at the
		// end.
		config.setLockScreenShouldActivate(false);
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.securityList);
		assertEquals(Arrays.asList("Swipe", "Pattern", "System screen lock"), titles(list));

		click(list, SecurityAdapter.PATTERN_ROW);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.patternView).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, list.getVisibility());

		click(list, SecurityAdapter.SYSTEM_ROW);
		// Before activity resolution is checked, the system row's intent is simply recorded as
		// started.
		assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(activity).getNextStartedActivity().getAction());
		// With resolution checked, the same intent no longer finds an activity, and the second
		// click is expected to show a toast instead.
		shadowOf(activity.getApplication()).checkActivities(true);
		click(list, SecurityAdapter.SYSTEM_ROW);
		assertEquals(activity.getString(R.string.no_notification_setting), ShadowToast.getTextOfLatestToast());

		click(list, SecurityAdapter.SWIPE_ROW);
		assertTrue(config.shouldLockScreenActivate());
		assertNull(config.getSecurity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aPatternDrawnTwiceIsSavedAndTurnsTheLockScreenOn() {
		config.setLockScreenShouldActivate(false);
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		click((ListView) activity.findViewById(R.id.securityList), SecurityAdapter.PATTERN_ROW);
		SettingPatternView grid = activity.findViewById(R.id.patternView);
		TextView text = activity.findViewById(R.id.securityText);

		// The first drawing of a new pattern only asks for it again; nothing is saved yet.
		draw(grid, grid.CELL_LEN, L);
		assertEquals(activity.getString(R.string.setting_security_confirmation), text.getText().toString());
		// Here the cells are (0,0), (1,0), (2,0), a line across the top row that differs from L.
		// Confirmation fails, nothing is saved and the screen stays open.
		draw(grid, grid.CELL_LEN, 0, 0, 1, 0, 2, 0);
		assertEquals(activity.getString(R.string.setting_security_confirmation_fail), text.getText().toString());
		assertNull(config.getSecurity());
		assertFalse(activity.isFinishing());

		// After a failed confirmation the first L is still what gets matched, so drawing L again
		// saves it.
		draw(grid, grid.CELL_LEN, L);
		assertEquals(points(L), config.getSecurity());
		assertTrue(config.shouldLockScreenActivate());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theOldPatternIsAskedForBeforeTheLockIsChanged() {
		// With a pattern already saved, the screen opens asking for it, with the choice list
		// hidden.
		config.setSecurity(points(L));
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		SettingPatternView grid = activity.findViewById(R.id.patternView);
		TextView text = activity.findViewById(R.id.securityText);
		ListView list = activity.findViewById(R.id.securityList);
		assertEquals(activity.getString(R.string.title_activity_security_confirm), text.getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		// The diagonal (0,0), (1,1), (2,2) is wrong, so the list stays hidden.
		draw(grid, grid.CELL_LEN, 0, 0, 1, 1, 2, 2);
		assertEquals(activity.getString(R.string.setting_security_confirmation_fail), text.getText().toString());
		assertEquals(View.GONE, list.getVisibility());

		// The right pattern swaps the grid for the list, and Swipe then clears the saved pattern.
		draw(grid, grid.CELL_LEN, L);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		click(list, SecurityAdapter.SWIPE_ROW);
		assertNull(config.getSecurity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aCallerAskingToConfirmTheUserGetsAConfirmedResult() {
		config.setSecurity(points(L));
		// The confirm string in this extra puts the screen in confirm mode.
		Intent confirm = new Intent(App.get(), SecurityActivity.class)
				.putExtra(SettingsActivity.intentExtra, App.get().getString(R.string.confirm_str));
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class, confirm).setup().get();
		SettingPatternView grid = activity.findViewById(R.id.patternView);

		// A correct drawing finishes the screen with RESULT_OK and leaves the saved pattern as it
		// was.
		draw(grid, grid.CELL_LEN, L);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(points(L), config.getSecurity());
	}

	@Test
	public void theSavedPatternUnlocksTheLockScreen() {
		SecurityActivity activity = Robolectric.buildActivity(SecurityActivity.class).setup().get();
		click((ListView) activity.findViewById(R.id.securityList), SecurityAdapter.PATTERN_ROW);
		SettingPatternView grid = activity.findViewById(R.id.patternView);
		// Z is saved here by drawing it twice, and the standalone ScreenPatternView below checks
		// against it.
		draw(grid, grid.CELL_LEN, Z);
		draw(grid, grid.CELL_LEN, Z);
		assertTrue(activity.isFinishing());

		ScreenPatternView lock = new ScreenPatternView(App.get(), Robolectric.buildAttributeSet().build());
		final List<Boolean> results = new ArrayList<>();
		lock.setListener(new ScreenPatternView.ScreenSecurityListener() {
			@Override
			public void onSecurityFinish(boolean isRight) {
				results.add(isRight);
			}
		});
		// Z reports true and L reports false, each once, in drawing order.
		draw(lock, lock.CELL_LEN, Z);
		draw(lock, lock.CELL_LEN, L);
		assertEquals(Arrays.asList(true, false), results);

		// A right pattern drawn while a wrong one still shows: the wrong one's result is dropped.
		stroke(lock, lock.CELL_LEN, L);
		// Only half the display time passes, so the wrong L is still showing when Z is drawn;
		// exactly one more result, true, is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SettingPatternView.RESULT_DISPLAY_MILLIS / 2));
		draw(lock, lock.CELL_LEN, Z);
		assertEquals(Arrays.asList(true, false, true), results);
	}

	@Test
	public void strokesTakeInTheNodesTheyPassOverButNoNodeTwice() {
		SettingPatternView grid = new SettingPatternView(App.get(), Robolectric.buildAttributeSet().build());
		// Each finished drawing adds its pattern, so get(0) is the single drawing below.
		final List<List<Point>> drawn = new ArrayList<>();
		grid.setListener(new SettingPatternView.SecurityListener() {
			@Override
			public void onSecurityFinish(int type, boolean result, List<Point> pattern) {
				drawn.add(pattern);
			}
		});
		// (1,0), (0,0), then over the taken (1,0) to (2,0); diagonally over (1,1) to (0,2); a
		// knight's move to (2,1) passes no node; back onto the taken (0,0) or the passed (1,1) adds
		// nothing.
		draw(grid, grid.CELL_LEN, 1, 0, 0, 0, 2, 0, 0, 2, 2, 1, 0, 0, 1, 1);
		// (1,1) appears once, at the point where the diagonal passed over it, and the later moves
		// back onto (0,0) and (1,1) leave the list unchanged.
		assertEquals(points(1, 0, 0, 0, 2, 0, 1, 1, 0, 2, 2, 1), drawn.get(0));
	}

	/** Drags one finger over the given cells (column, row pairs) and lifts it, as a user draws. */
	private static void draw(View view, int cellLen, int... cells) {
		// Cells must hold an even, non-zero count of values, or the indexing in stroke goes out of
		// range.
		stroke(view, cellLen, cells);
		// The drawing stays on screen for a moment before the grid clears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SettingPatternView.RESULT_DISPLAY_MILLIS));
	}

	/** The drag and lift alone, with no time for the result to show. */
	private static void stroke(View view, int cellLen, int... cells) {
		// The first cell gets both the down and a move, because the loop starts at index 0. For L
		// that is one down, four moves and one up.
		touch(view, MotionEvent.ACTION_DOWN, cellLen, cells[0], cells[1]);
		for (int i = 0; i < cells.length; i += 2) {
			touch(view, MotionEvent.ACTION_MOVE, cellLen, cells[i], cells[i + 1]);
		}
		touch(view, MotionEvent.ACTION_UP, cellLen, cells[cells.length - 2], cells[cells.length - 1]);
	}

	/** A touch at the centre of a cell, where the view places its node. */
	private static void touch(View view, int action, int cellLen, int column, int row) {
		// Integer centre of the cell: with cellLen 100, column 2 and row 1 give x 250 and y 150.
		MotionEvent event = MotionEvent.obtain(0, 0, action, column * cellLen + cellLen / 2, row * cellLen + cellLen / 2, 0);
		view.dispatchTouchEvent(event);
		// The obtained event is returned to the pool once the view has handled it.
		event.recycle();
	}

	private static List<Point> points(int... cells) {
		List<Point> points = new ArrayList<>();
		for (int i = 0; i < cells.length; i += 2) {
			// Values are read as column then row, matching touch, so {0, 0, 0, 1} gives (0,0) then
			// (0,1).
			points.add(new Point(cells[i], cells[i + 1]));
		}
		return points;
	}

	private static void click(ListView list, int position) {
		// Uses the child index as the adapter position, which holds only while the first row is at
		// the top of the list.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Reads only laid-out children, not the adapter's full count.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.titleView)).getText().toString());
		}
		return titles;
	}
}
