/*
 * Robolectric tests of where the launcher activity sends the user. Once built and set up, it
 * starts LockScreenService and opens the walkthrough while LockScreenServiceLegacy.hasPermission
 * is false. It opens the settings when the flag is true.
 */
package com.obvolia.androscreen.echo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	@After
	public void tearDown() {
		// hasPermission is static and lives for the whole test run, so the true set in the second
		// test is cleared here before any later test reads it.
		LockScreenServiceLegacy.hasPermission = false;
	}

	@Test
	public void withoutAccessOpensTheWalkthroughAndStartsTheService() {
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals(LockScreenService.class.getName(),
				shadowOf(launcher).getNextStartedService().getComponent().getClassName());
		assertEquals(WalkthroughActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withAccessOpensTheSettings() {
		LockScreenServiceLegacy.hasPermission = true;
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
