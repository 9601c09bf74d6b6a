/*
 * Runs the app's start-up the way the launcher does and records what it opened. The
 * echo.permission system property decides whether access counts as granted, and that choice
 * decides which screen the launcher opens. The opened screen is built from the launcher's own
 * intent and drawn at 480×800 into target/start.png. The names of the started service and screen
 * are printed.
 */
package com.obvolia.androscreen.echo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does (README: the start command), prints what started and
 * saves a picture of the screen that opened to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads a JVM system property and is false when the property is unset.
		LockScreenServiceLegacy.hasPermission = Boolean.getBoolean("echo.permission");
		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent service = shadowOf(launcher).getNextStartedService();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("Started service: " + service.getComponent().getClassName());
		System.out.println("Opened screen: " + next.getComponent().getClassName());

		// The class to build is taken from the intent's component, so whichever screen the
		// launcher chose is the one built.
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, next).setup().get();
		View root = activity.getWindow().getDecorView();
		// Exact measure specs fix the size of the root view so the drawing matches the bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// This creates the target folder if it does not exist yet, so that opening the output
		// stream does not fail.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved: " + png.getAbsolutePath());
	}
}
