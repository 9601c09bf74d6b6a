/*
 * Checks the app-wide Config returned by App.get() under Robolectric. The first test writes each
 * setting through its setter and reads it back through its paired getter. The second shows that
 * the wake-screen group set handed out is a copy, which only changes the stored value when it is
 * passed back to setWakeScreenOnNotification.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.*;

import com.obvolia.androscreen.echo.security.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

	@Test
	public void valuesWrittenUnderOneNameAreReadUnderTheirTwin() {
		Config config = App.get().getConfig();
		config.setLastAdLoad(1234L);
		assertEquals(1234L, config.getLastAdload());
		config.setKeyguardLocked(true);
		assertTrue(config.isSystemLockscreenOn());
		config.setSearchEnabled(true);
		assertTrue(config.isSearchEnabled() && config.hasSearchBar());
		// This holds only while no duration has been stored, so it must stay before
		// setSystemDuration.
		assertFalse(config.hasSystemDuration());
		config.setSystemDuration(30);
		assertTrue(config.hasSystemDuration());
		assertEquals(30, config.getSystemDuration());
		config.setDeviceAdmin(true);
		assertTrue(config.isDeviceAdmin());
		assertFalse(config.hasSecurity());
		config.setSecurity(Arrays.asList(new Point(0, 0), new Point(1, 1), new Point(2, 1)));
		assertTrue(config.hasSecurity());
		assertEquals(Arrays.asList(new Point(0, 0), new Point(1, 1), new Point(2, 1)), config.getSecurity());
		// Passing null clears the stored points instead of keeping the earlier list.
		config.setSecurity(null);
		assertNull(config.getSecurity());
		// The version stays below 1 until setVersion records one, after which it is at least 1.
		assertTrue(config.getVersion() < 1);
		config.setVersion();
		assertTrue(config.getVersion() >= 1);
	}

	@Test
	public void wakeScreenGroupsComeBackAsACopyThatCallersSave() {
		Config config = App.get().getConfig();
		Set<String> groups = config.getWakeScreenGroups();
		assertTrue(groups.isEmpty());
		// This change goes only to the returned copy, so the next read is still empty.
		groups.add("Priority");
		assertTrue(config.getWakeScreenGroups().isEmpty());
		config.setWakeScreenOnNotification(groups);
		// The set was passed in before "Social" was added, so the stored set keeps one element.
		groups.add("Social");
		assertEquals(1, config.getWakeScreenGroups().size());
		assertTrue(config.getWakeScreenGroups().contains("Priority"));
		// The by-location groups are a separate setting and stay empty after the call above.
		assertTrue(config.getWakeScreenGroupsByLocation().isEmpty());
	}
}
