// Stand-in for the support library's VelocityTrackerCompat (obfuscated name ag).
package android.support.v4.view;

import android.view.VelocityTracker;

public class ag {

	/** getXVelocity */
	public static float a(VelocityTracker tracker, int pointerId) {
		return tracker.getXVelocity(pointerId);
	}

	/** getYVelocity */
	public static float b(VelocityTracker tracker, int pointerId) {
		return tracker.getYVelocity(pointerId);
	}
}
